// Stand-in for the location SDK's listener (the real SDK cannot be had).
package com.baidu.location;

/**
 * Told each location that LocationClient finds.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
