// Stand-in for the location SDK's client (the real SDK cannot be had).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. The stand-in has no positioning: start() reports, on the main thread, a
 * location whose address is read from Java system properties stub.location.province,
 * stub.location.city, stub.location.district and stub.location.citycode (defaults 北京市, 北京市,
 * 朝阳区, 131) to every registered listener, again every scan span (if 1000 ms or more) until
 * stop().
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(
					System.getProperty("stub.location.province", "北京市"),
					System.getProperty("stub.location.city", "北京市"),
					System.getProperty("stub.location.district", "朝阳区"),
					System.getProperty("stub.location.citycode", "131"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		// The stand-in needs no context: the address comes from system properties.
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
