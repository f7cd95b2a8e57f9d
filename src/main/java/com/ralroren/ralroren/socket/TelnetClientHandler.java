/*
 * Netty inbound handler for the long-lived socket connection. When the channel opens, it sends a
 * registration JSON to the server. It then decodes each incoming byte frame into JSON. Replies
 * carrying regResult are registration acknowledgements and are only logged. Every other message is
 * a push, checked by its simplified notifyId against the application's read and sent records. A
 * push not yet read is broadcast inside the app and confirmed to the server, and a push not yet
 * shown is also saved and turned into a system notification.
 */
package com.ralroren.ralroren.socket;

import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.SocketUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

/**
 * Sharable lets one instance sit in several pipelines, so its fields are shared by every channel
 * it serves.
 */
@ChannelHandler.Sharable
public class TelnetClientHandler extends SimpleChannelInboundHandler<byte[]> {

	private SocketService context;
	protected LocalBroadcastManager lbm;

	public TelnetClientHandler(SocketService context) {
		lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
		this.context = context;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		// Passing the event on first lets later handlers in the pipeline see the activation before
		// the registration is written.
		ctx.fireChannelActive();
		Channel channel = ctx.channel();
		// 连接建立后向服务器注册
		JSONObject json = new JSONObject();
		// If any put throws, the exception is only printed and the partly filled object is still
		// sent below.
		try {
			json.put("c", Utils.getClientType());
			json.put("t", FileStorage.getInstance().getValue("token"));
			JSONObject d = new JSONObject();
			d.put("token", FileStorage.getInstance().getValue("token"));
			d.put("deviceId", Utils.getCustomUUID());
			// d goes out as a JSON string inside the outer object, not as a nested object.
			json.put("d", d.toString());
			json.put("url", "/reg");
			json.put("rp", "");
			json.put("v", Utils.getVersion());
			json.put("p", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ULog.e("TelnetClientHandler", "channelActive----channel.id().asLongText() : " + channel.id().asLongText());
		Write.writeJson(channel, json.toString());
	}

	@Override
	public void channelRead(ChannelHandlerContext arg0, Object arg1) throws Exception {
		super.channelRead(arg0, arg1);
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		super.channelReadComplete(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		ctx.close();
	}

	@Override
	protected void messageReceived(ChannelHandlerContext ctx, byte[] msg) throws Exception {
		// Read.ReadBtye unpacks the frame into a MainProtocol whose data bytes hold the JSON text,
		// decoded here with the platform default charset.
		MainProtocol mp = Read.ReadBtye(msg);
		String json = new String(mp.getData());
		JSONObject o = new JSONObject(json);
		// A message without a d object throws here, and Netty hands that exception to
		// exceptionCaught, which closes the channel.
		JSONObject d = o.getJSONObject("d");
		if (d.has("regResult")) { //Socket注册结果

			String funId = d.getString("funId");
			String regResult = d.getString("regResult");
			// Success is logged only for funId "8" with regResult "1"; any other pair is ignored
			// without a log.
			if ("8".equals(funId) && "1".equals(regResult)) {
				ULog.e("Socket 长连接", "操作成功!");
			}

		} else {
			Gson gson = new Gson();
			SocketEntity socketEntity = gson.fromJson(json, SocketEntity.class);
			SocketInfo socketInfo = socketEntity.getD();
			String notifyId = socketInfo.getNotifyId();
			String simplifNotifyId = Utils.simplifyNotifyId(notifyId);
			// An id already marked read stops here, with no broadcast, no confirmation and no
			// notification.
			if (RalroRenApplication.getInstance().isNotificationRead(simplifNotifyId)) {
				ULog.e("TelnetClientHandler", "Notification has been readed!");
				return;
			} else {
				SocketUtils.sendInnerBroadcast(socketEntity);
				// The confirmation carries the full notifyId, while the read and sent checks use
				// the simplified form.
				Utils.messageConfirm(notifyId, socketInfo.getFunId() + "");
			}

			if (RalroRenApplication.getInstance().isNotificationSended(simplifNotifyId)) {
				ULog.e("TelnetClientHandler", "Notification was received!");
			} else {
				// The body is saved under the same simplified id that isNotificationSended checks,
				// before the notification is generated.
				RalroRenApplication.getInstance().saveNotification(simplifNotifyId, gson.toJson(socketInfo.getNotifyBody()));
				SocketUtils.generateNotifications(socketEntity, true);
			}
		}

	}
}
