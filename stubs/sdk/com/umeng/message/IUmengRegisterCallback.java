// Stand-in for the push SDK's registration callback (the real SDK cannot be had).
package com.umeng.message;

/**
 * Told the device's registration id once PushAgent.enable has registered the device.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
