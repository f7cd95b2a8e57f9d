/*
 * Lifecycle calls only queue work here: onStartCommand and onDestroy hand start or stop to the
 * single event loop, and the loop's own callbacks drive everything after that. start, connect,
 * retry and ConnectionWatcher form a cycle: start resets the count and connects, a failed connect
 * or a dropped channel calls retry, and retry schedules connect again. isReg gates that cycle, and
 * bound clients reach the live channel through MyBinder and getChannel.
 */
package com.ralroren.ralroren.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.socket.TelnetClientHandler;
import com.ralroren.ralroren.socket.Write;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoop;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.util.concurrent.ScheduledFuture;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the push socket to Constants.SOCKETIP:SOCKETPORT open while a token is stored. Frames are
 * cut by their length field (layout on MainProtocol) and handed to TelnetClientHandler as byte[],
 * which registers the connection with the token. A heartbeat goes out every
 * Constants.HREATBEAT ms; after a drop or a failed connect it retries, the n-th retry after
 * n * Constants.SOCKETRETRYBASE ms, at most Constants.ATTEMPTTIMES times in a row. Online and
 * offline are broadcast as Constants.SOCKET_ONLINE_ACTION / SOCKET_OFFLINE_ACTION. A start with
 * the extra isReg=false deregisters: no more retries, the connection is closed, bound screens are
 * told to unbind (Constants.UNBOUNDSOCKET) and the service stops. All connection state is changed
 * on the one Netty event loop thread.
 */
public class SocketService extends Service {

	public static final int SOCKETPORT = 9090;

	private final MyBinder binder = new MyBinder();
	private EventLoopGroup group;
	private EventLoop loop;
	private Bootstrap bootstrap;
	private Handler mainHandler;

	/**
	 * Volatile because getChannel may be called from threads other than the loop, such as a bound
	 * screen's; null while offline.
	 */
	private volatile Channel channel;
	/**
	 * True from connect until its future completes, so start does not open a second connection
	 * meanwhile.
	 */
	private boolean connecting;
	private boolean isReg;
	private int attempts;
	private ScheduledFuture<?> retryFuture;
	private ScheduledFuture<?> heartbeatFuture;

	public class MyBinder extends Binder {
		public SocketService getBinderService() {
			return SocketService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		// A group of one thread, so every channel, listener and scheduled task runs on loop and
		// the flags above need no locks.
		group = new NioEventLoopGroup(1);
		loop = group.next();
		final TelnetClientHandler telnetClientHandler = new TelnetClientHandler(this);
		bootstrap = new Bootstrap();
		// The connect timeout equals the retry base, so a connect that hangs fails after that long
		// and enters the retry series.
		bootstrap.group(group).channel(NioSocketChannel.class)
				.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, Constants.SOCKETRETRYBASE)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						// The length field at offset 0 is not stripped, so each byte[] still
						// begins with it, as Read.ReadBtye requires; ConnectionWatcher runs first
						// so the channel is recorded before TelnetClientHandler sees it.
						ch.pipeline().addLast(
								new LengthFieldBasedFrameDecoder(MainProtocol.MAX_FRAME_LENGTH, 0,
										MainProtocol.LENGTH_FIELD, 0, 0),
								new ByteArrayDecoder(),
								new ConnectionWatcher(),
								telnetClientHandler);
					}
				});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts a START_STICKY service, counts as a register
		// request.
		boolean reg = intent == null || intent.getBooleanExtra("isReg", true);
		if (reg) {
			loop.execute(new Runnable() {
				@Override
				public void run() {
					start();
				}
			});
			return START_STICKY;
		}
		loop.execute(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		});
		// Sent locally, unlike the online and offline broadcasts, so screens must listen for it
		// through LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.UNBOUNDSOCKET));
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Queued ahead of shutdownGracefully, so the close is on the loop's queue before shutdown
		// begins.
		loop.execute(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		});
		group.shutdownGracefully();
		super.onDestroy();
	}

	public Channel getChannel() {
		return channel;
	}

	private boolean hasToken() {
		// Read from storage on every call, so removing the token ends further connects and
		// retries.
		return !Utils.isEmpty(FileStorage.getInstance().getValue("token"));
	}

	private void start() {
		isReg = true;
		if (!hasToken()) {
			ULog.e("SocketService", "no token, socket not connected");
			return;
		}
		if (connecting || (channel != null && channel.isActive())) {
			return;
		}
		if (retryFuture != null) {
			retryFuture.cancel(false);
		}
		// A new start gets the full set of retries even if an earlier series gave up.
		attempts = 0;
		connect();
	}

	private void stop() {
		// Cleared first, so the channelInactive caused by the close below finds isReg false and
		// schedules no retry.
		isReg = false;
		if (retryFuture != null) {
			retryFuture.cancel(false);
			retryFuture = null;
		}
		if (channel != null) {
			channel.close();
		}
	}

	private void connect() {
		if (!isReg || !hasToken()) {
			return;
		}
		connecting = true;
		ULog.e("SocketService", "connect " + Constants.SOCKETIP + ":" + SOCKETPORT + " attempt " + attempts);
		bootstrap.connect(new InetSocketAddress(Constants.SOCKETIP, SOCKETPORT))
				.addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture future) throws Exception {
						connecting = false;
						if (!future.isSuccess()) {
							ULog.e("SocketService", "connect failed: " + future.cause());
							retry();
						}
					}
				});
	}

	private void retry() {
		if (!isReg || !hasToken()) {
			return;
		}
		// Once the limit is hit the service stays offline until a new start or a successful
		// connect resets attempts.
		if (attempts >= Constants.ATTEMPTTIMES) {
			ULog.e("SocketService", "gave up after " + attempts + " attempts");
			return;
		}
		attempts++;
		// The wait grows linearly: the first retry waits SOCKETRETRYBASE, the third 3 ×
		// SOCKETRETRYBASE; the long cast keeps the product from overflowing int.
		retryFuture = loop.schedule(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, (long) Constants.SOCKETRETRYBASE * attempts, TimeUnit.MILLISECONDS);
	}

	private void heartbeat(Channel ch) {
		JSONObject json = new JSONObject();
		try {
			json.put("c", Utils.getClientType());
			json.put("t", FileStorage.getInstance().getValue("token"));
			json.put("url", "/heartbeat");
			json.put("p", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Written to the channel captured at activation as a JSON frame; if a put fails, the
		// fields put before it are still sent.
		Write.writeJson(ch, json.toString());
	}

	private void broadcast(final String action) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A global broadcast posted to the main thread, so receivers register with a
				// Context, not with LocalBroadcastManager.
				sendBroadcast(new Intent(action));
			}
		});
	}

	/**
	 * Sits before TelnetClientHandler: notes the channel, runs the heartbeat, broadcasts online and
	 * offline, and retries after a drop.
	 */
	private class ConnectionWatcher extends ChannelHandlerAdapter {

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			final Channel ch = ctx.channel();
			channel = ch;
			attempts = 0;
			// The first heartbeat goes out one interval after connecting, then once per interval
			// until channelInactive cancels it.
			heartbeatFuture = loop.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					heartbeat(ch);
				}
			}, Constants.HREATBEAT, Constants.HREATBEAT, TimeUnit.MILLISECONDS);
			broadcast(Constants.SOCKET_ONLINE_ACTION);
			ctx.fireChannelActive();
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			if (heartbeatFuture != null) {
				heartbeatFuture.cancel(false);
				heartbeatFuture = null;
			}
			// The field is cleared only if it still holds this channel, so an older channel
			// closing cannot wipe a newer one.
			if (channel == ctx.channel()) {
				channel = null;
			}
			broadcast(Constants.SOCKET_OFFLINE_ACTION);
			retry();
			ctx.fireChannelInactive();
		}
	}
}
