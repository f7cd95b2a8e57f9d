/*
 * Base for screens that talk to SocketService. initView builds a service connection and four
 * receivers: three are registered system-wide, and the unbind receiver goes on the local broadcast
 * manager. onDestroy undoes all of them. Binding happens only when a subclass calls
 * bindToSocketService after initView. The connection then stores the service and sets isBound,
 * after which getChannel delegates to it. The im, online and offline broadcasts call
 * onReceiveMessage, onLine and offLine, which, like sendMessage, are empty hooks here.
 */
package com.ralroren.ralroren.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.util.ULog;

import io.netty.channel.Channel;

import java.util.Map;

public class SocketActivity<T extends JSONBaseEntity> extends BaseActivity<T>
		implements SocketInterface {

	private SocketService socketService;
	private Channel mChannel;
	private ServiceConnection mSc;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver onLineReceiver;
	private BroadcastReceiver offLineReceiver;
	private BroadcastReceiver unboundsocketReceiver;
	/**
	 * Set on connect and cleared on each unbind; it guards unbindService, which throws
	 * IllegalArgumentException for a connection that is not bound.
	 */
	private boolean isBound;

	@Override
	public void initView() {
		super.initView();
		mSc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ULog.d("onServiceConnected", "service connected");
				socketService = ((SocketService.MyBinder) service)
						.getBinderService();
				isBound = true;

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only logs, so socketService and isBound are left unchanged and onDestroy still
				// unbinds.
				ULog.d("onServiceDisconnected", "service disconnected");
			}
		};

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ralroren.im")) {
					onReceiveMessage();
				}
			}
		};
		onLineReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ralroren.socketonline")) {
					onLine();
				}
			}
		};
		offLineReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ralroren.socketoffline")) {
					offLine();
				}
			}
		};
		unboundsocketReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.ralroren.unboundsocket")) {
					// Lets another component drop this screen's binding through a local broadcast,
					// without waiting for onDestroy.
					if (mSc != null && isBound) {
						unbindService(mSc);
						isBound = false;
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.ralroren.im");
		mFilter.addCategory("android.intent.category.DEFAULT");
		registerReceiver(mReceiver, mFilter);
		IntentFilter onLineFilter = new IntentFilter();
		onLineFilter.addAction("com.ralroren.socketonline");
		onLineFilter.addCategory("android.intent.category.DEFAULT");
		registerReceiver(onLineReceiver, onLineFilter);
		IntentFilter offLineFilter = new IntentFilter();
		offLineFilter.addAction("com.ralroren.socketoffline");
		offLineFilter.addCategory("android.intent.category.DEFAULT");
		registerReceiver(offLineReceiver, offLineFilter);
		IntentFilter unboundsocketFilter = new IntentFilter();
		unboundsocketFilter.addAction("com.ralroren.unboundsocket");
		// Uses the local manager, so only a LocalBroadcastManager broadcast in this process
		// reaches it; the other three receivers use the system registry.
		lbm.registerReceiver(unboundsocketReceiver, unboundsocketFilter);

	}

	@Override
	public Channel getChannel() {

		// Valid only after onServiceConnected has set socketService; before that the field is
		// null.
		return socketService.getChannel();
	}

	@Override
	public void onLine() {

	}

	@Override
	public void offLine() {

	}

	@Override
	public void sendMessage(Map<String, String> paras, String msgType, String to) {

	}

	@Override
	public void onReceiveMessage() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is non-null only if initView ran, so these checks cover a screen destroyed
		// before setup, and each unregister matches its own registry.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		if (onLineReceiver != null)
			unregisterReceiver(onLineReceiver);
		if (offLineReceiver != null)
			unregisterReceiver(offLineReceiver);
		if (unboundsocketReceiver != null)
			lbm.unregisterReceiver(unboundsocketReceiver);
		if (mSc != null && isBound) {
			this.unbindService(mSc);
			isBound = false;
		}

	}

	public void bindToSocketService() {
		// Does nothing before initView has created the connection.
		if (mSc != null) {
			Intent service = new Intent(RalroRenApplication.getInstance(),
					SocketService.class);
			// BIND_AUTO_CREATE starts the service if needed, and the connection arrives
			// asynchronously, so socketService is not set when this returns.
			bindService(service, mSc, BIND_AUTO_CREATE);
		}

	}

}
