/*
 * Turns one pushed socket message into reactions inside the app. sendInnerBroadcast reads the
 * SocketInfo held by the entity and maps its display-bar id to a SocketDisplayBarId constant. It
 * then sends a local broadcast whose action and extras depend on that constant, so only receivers
 * in this process see it. generateNotifications does the same lookup, but only while the app is in
 * the background, and builds a system notification whose click broadcast carries the whole entity
 * as JSON. Both methods reach the application singleton, and neither returns a result.
 */
package com.ralroren.ralroren.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.IMBody;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.enums.SocketDisplayBarId;
import com.google.gson.Gson;

/**
 * Static-only helper: it is never instantiated, and its only state is the broadcast manager below.
 */
public class SocketUtils {

	/**
	 * Resolved once, when the class loads, from the application singleton, so the application
	 * instance must exist before any method here is first called.
	 */
	private static LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());

	public static void sendInnerBroadcast(
			final SocketEntity socketEntity) {
		Gson gson = new Gson();
		// The message payload; it must be non-null, because every branch below reads from it.
		SocketInfo socketinfo = socketEntity.getD();
		// The notify body is serialized once, up front. The order cases forward this JSON text as
		// is, and the IM cases parse it back into an IMBody to read typed fields.
		String notifyBodyStr = gson.toJson(socketinfo.getNotifyBody());
		int socketDisplayBarId = socketinfo.getDisplayBarId();
		int funId = socketinfo.getFunId();
		// Starts as an empty intent. Some cases replace it with another new Intent and others fill
		// this one, which gives the same result because nothing has been set on it yet.
		Intent i = new Intent();
		// The numeric id must map to a constant, because switching on a null enum value throws
		// NullPointerException before any case runs.
		switch (SocketDisplayBarId
				.getSocketDisplayBarId(socketDisplayBarId)) {
		// The four order cases send the same shape: an action named after the case, with the full
		// notify body JSON under "orderInfo".
		case USER_DISPLAYBAR_ORDER_REMIND_PAY:
			i = new Intent();
			i.setAction("user_displaybar_order_remind_pay");
			i.putExtra("orderInfo", notifyBodyStr);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "提醒去支付");
			break;
		case USER_DISPLAYBAR_ORDER_ACCEPT:
			i = new Intent();
			i.setAction("user_displaybar_order_accept");
			i.putExtra("orderInfo", notifyBodyStr);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "用户订单提醒医生接单了");
			break;
		case USER_DISPLAYBAR_ORDER_REFUSE:
			i = new Intent();
			i.setAction("user_displaybar_order_refuse");
			i.putExtra("orderInfo", notifyBodyStr);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "用户订单提醒医生拒绝了");
			break;
		case USER_DISPLAYBAR_ORDER_REMIND_COMMENT:
			i = new Intent();
			i.setAction("user_displaybar_order_remind_comment");
			i.putExtra("orderInfo", notifyBodyStr);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "用户订单提醒去评价");
			break;
		case USER_DISPLAYBAR_WENDA_REMIND_REPLY:
			i = new Intent();
			i.setAction("user_displaybar_wenda_remind_reply");
			i.putExtra("funId", funId);
			i.putExtra("socketInfo", socketinfo);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条问答新来广播");
			break;
		// Sends the same action and extras as the reply case above, so a receiver of that action
		// gets both kinds of message and can tell them apart only by funId.
		case USER_DISPLAYBAR_WENDA_ASK_AGAIN:
			i = new Intent();
			i.setAction("user_displaybar_wenda_remind_reply");
			i.putExtra("funId", funId);
			i.putExtra("socketInfo", socketinfo);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条问答新来广播");
			break;
		case USER_DISPLAYBAR_IM_REMIND_PAY:
			// Keys are renamed on the way out: the body's subject id travels as "sessionId" and
			// its msg id as "messageId", while funId comes from SocketInfo rather than from the
			// body.
			IMBody imbody = gson.fromJson(notifyBodyStr, IMBody.class);
			i.setAction("user_displaybar_im_remind_pay");
			i.putExtra("sessionId", imbody.getSubjectId());
			i.putExtra("subjectType", imbody.getSubjectType());
			i.putExtra("msg", imbody.getMsg());
			i.putExtra("messageId", imbody.getMsgId());
			i.putExtra("funId", funId);
			i.putExtra("msgType", imbody.getMsgType());
			i.putExtra("msgLen", imbody.getMsgLen());
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条IM聊天新来广播");
			break;
		case XIAOMAI_DISPLAYBAR_NEW:
			i.setAction("socket_xiaomai_action");
			i.putExtra("socketInfo", socketinfo);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送一条新的小脉消息");
			break;
		case DOCTOR_DISPLAYBAR_NOTICE:
			i.setAction("socket_doctor_notice_action");
			i.putExtra("socketInfo", socketinfo);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送一条新的医生通知消息");
			break;
		case DOCTOR_DISPLAYBAR_WENDA_ASK_AGAIN:
			i.setAction("socket_doctor_wenda_ask_again");
			i.putExtra("socketInfo", socketinfo);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送一条新的用户回复医生问答的通知消息");
			break;
		// Carries no extras; the action alone is the signal.
		case USER_DISPLAYBAR_VOUCHER_GET:
			i.setAction("user_displaybar_voucher_get");
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送一条获得优惠券消息");
			break;
		case USER_DISPLAYBAR_INTERVIEW_PUBLISH:
			i.setAction("user_displaybar_interview_publish");
			// subjectId is read without a null check, so a body lacking it throws
			// NullPointerException here.
			String subjectId1 = socketEntity.getD().getNotifyBody().get("subjectId").toString();
			i.putExtra("subjectId", subjectId1);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条随访消息");
			break;
		case USER_DISPLAYBAR_INTERVIEW_REPLY:
			i.setAction("user_displaybar_interview_reply");
			String subjectId = socketEntity.getD().getNotifyBody().get("subjectId").toString();
			// uid and did default to the empty string, so both extras are always present even when
			// the body omits them.
			String uid = "";
			String did = "";
			if(socketEntity.getD().getNotifyBody().get("uid") != null) {
				uid = socketEntity.getD().getNotifyBody().get("uid").toString();
			}
			if(socketEntity.getD().getNotifyBody().get("did") != null) {
				did = socketEntity.getD().getNotifyBody().get("did").toString();
			}
			i.putExtra("subjectId", subjectId);
			i.putExtra("uid", uid);
			i.putExtra("did", did);
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条随访回复消息");
			break;
		case DOCTOR_DISPLAYBAR_IM_REMIND_PAY:
			// Same field mapping as the user IM case, sent under the doctor action.
			IMBody doctorimbody = gson.fromJson(notifyBodyStr, IMBody.class);
			i.setAction("doctor_displaybar_im_remind_pay");
			i.putExtra("sessionId", doctorimbody.getSubjectId());
			i.putExtra("subjectType", doctorimbody.getSubjectType());
			i.putExtra("msg", doctorimbody.getMsg());
			i.putExtra("messageId", doctorimbody.getMsgId());
			i.putExtra("funId", funId);
			i.putExtra("msgType", doctorimbody.getMsgType());
			i.putExtra("msgLen", doctorimbody.getMsgLen());
			lbm.sendBroadcast(i);
			ULog.i("Socket 长连接", "发送了一条IM聊天新来广播");
			break;
		case DOCTOR_DISPLAYBAR_ORDER_REMIND_PAYED:
			i = new Intent();
			i.setAction("doctor_displaybar_order_remind_payed");
			// Both subjectType and did are required here; if either is missing, toString throws.
			i.putExtra("subjectType", socketEntity.getD().getNotifyBody()
					.get("subjectType").toString());
			i.putExtra("did", socketEntity.getD().getNotifyBody()
					.get("did").toString());
			lbm.sendBroadcast(i);
			break;
		case DOCTOR_DISPLAYBAR_WENDA_REMIND_REPLY:
			i = new Intent();
			i.setAction("doctor_displaybar_wenda_remind_reply");
			i.putExtra("subjectType", socketEntity.getD().getNotifyBody()
					.get("subjectType").toString());
			lbm.sendBroadcast(i);
			break;
		case DOCTOR_DISPLAYBAR_WENDA_WENDA_SETTLE:
			i = new Intent();
			i.setAction("doctor_displaybar_wenda_wenda_settle");
			lbm.sendBroadcast(i);
			break;
		case DOCTOR_DISPLAYBAR_WENDA_IM_OFF:
			i = new Intent();
			i.setAction("doctor_displaybar_wenda_im_off");
			lbm.sendBroadcast(i);
			break;
		// Same extraction as the user interview reply: subjectId is required, and uid and did
		// default to the empty string.
		case DOCTOR_DISPLAYBAR_INTERVIEW_REPLY:
			i = new Intent();
			i.setAction("doctor_displaybar_interview_reply");
			String subjectId_doc = socketEntity.getD().getNotifyBody().get("subjectId").toString();
			String uid_doc = "";
			String did_doc = "";
			if(socketEntity.getD().getNotifyBody().get("uid") != null) {
				uid_doc = socketEntity.getD().getNotifyBody().get("uid").toString();
			}
			if(socketEntity.getD().getNotifyBody().get("did") != null) {
				did_doc = socketEntity.getD().getNotifyBody().get("did").toString();
			}
			i.putExtra("subjectId", subjectId_doc);
			i.putExtra("uid", uid_doc);
			i.putExtra("did", did_doc);
			lbm.sendBroadcast(i);
			break;
		// Ids with no case here, such as USER_DISPLAYBAR_DOCTOR_HOME, send no broadcast at all,
		// though generateNotifications still shows a notification for them.
		default:
			break;
		}

	}

	/**
	 * 生成消息弹窗
	 * 
	 * @param socketEntity
	 * @param isBgTask
	 *            是否是后台获取消息
	 */
	public static void generateNotifications(
			final SocketEntity socketEntity, boolean isBgTask) {
		// While the app is in the foreground this method shows nothing; the whole body runs only
		// when the app is not in the foreground.
		if (!RalroRenApplication.getInstance().isAppForeground()) {
			SocketInfo socketinfo = socketEntity.getD();
			int socketDisplayBarId = socketinfo.getDisplayBarId();
			Intent intent = new Intent();
			// The entity is stored as a JSON string, so the click receiver gets a String extra and
			// must parse it back into a SocketEntity.
			intent.putExtra("socketEntity", new Gson().toJson(socketEntity));
			intent.setExtrasClassLoader(SocketEntity.class.getClassLoader());
			// Client type "d" picks the doctor click action here and the doctor icon below; any
			// other value picks the patient ones.
			intent.setAction(Utils.getClientType().equals("d") ? "doctor.notification.click"
					: "patient.notification.click");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The request code comes from the notifyId, so each message keeps its own pending
			// intent and its notification delivers its own socketEntity when clicked.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					RalroRenApplication.getInstance(), socketinfo.getNotifyId().hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// With FLAG_UPDATE_CURRENT, a later message with the same notifyId, or one whose
			// notifyId has the same hashCode, reuses the existing pending intent and replaces its
			// extras with the newer entity.
			switch (SocketDisplayBarId
					.getSocketDisplayBarId(socketDisplayBarId)) {
			case DOCTOR_DISPLAYBAR_ORDER_REMIND_PAYED:
				Object type_service = socketEntity.getD().getNotifyBody()
						.get("subjectType");
				// Notifies only when the stored value is the String "3" or "9". Any other value, a
				// non-String object or null, breaks out with no notification.
				if (!"3".equals(type_service)
						&& !"9".equals(type_service)) {
					break;
				} else {
					NotificationsUtils
							.makeNotification(
									socketEntity.getD().getTitle(),
									socketEntity.getD().getContent(),
									socketEntity.getD().getTicker(),
									Utils.getClientType().equals(
											"d") ? R.drawable.doctor_icon
											: R.drawable.patient_icon, false,
									true, RalroRenApplication.getInstance(),
									65529, pendingIntent);
				}
				break;
			// Every notifying case passes the same title, content, ticker, icon choice and pending
			// intent. The cases differ only in the numeric constant handed to makeNotification.
			case DOCTOR_DISPLAYBAR_IM_REMIND_PAY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65525,
								pendingIntent);
				break;
			case DOCTOR_DISPLAYBAR_WENDA_REMIND_REPLY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65527,
								pendingIntent);
				break;
			case DOCTOR_DISPLAYBAR_WENDA_WENDA_SETTLE:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65530,
								pendingIntent);
				break;
			case DOCTOR_DISPLAYBAR_WENDA_IM_OFF:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65531,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_ORDER_REMIND_PAY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65520,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_ORDER_ACCEPT:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65521,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_ORDER_REFUSE:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65522,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_ORDER_REMIND_COMMENT:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65523,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_DOCTOR_HOME:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65281,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_WENDA_REMIND_REPLY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65524,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_IM_REMIND_PAY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65526,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_VOUCHER_GET:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65282,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_INTERVIEW_PUBLISH:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65284,
								pendingIntent);
				break;
			case USER_DISPLAYBAR_INTERVIEW_REPLY:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon,
								false,
								true,
								RalroRenApplication.getInstance(),
								65285,
								pendingIntent);
				break;
			// This case, DOCTOR_DISPLAYBAR_NOTICE and DOCTOR_DISPLAYBAR_WENDA_ASK_AGAIN all pass
			// 65533, while each other listed case passes its own constant.
			case XIAOMAI_DISPLAYBAR_NEW:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon, false, true,
								RalroRenApplication.getInstance(),
								65533,
								pendingIntent);
				break;
			case DOCTOR_DISPLAYBAR_NOTICE:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon, false, true,
								RalroRenApplication.getInstance(),
								65533,
								pendingIntent);
				break;
			case DOCTOR_DISPLAYBAR_WENDA_ASK_AGAIN:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon, false, true,
								RalroRenApplication.getInstance(),
								65533,
								pendingIntent);
				break;
			// Ids not listed above, such as USER_DISPLAYBAR_WENDA_ASK_AGAIN or
			// DOCTOR_DISPLAYBAR_INTERVIEW_REPLY, land here and are still shown, with 65532.
			default:
				NotificationsUtils
						.makeNotification(
								socketEntity.getD().getTitle(),
								socketEntity.getD().getContent(),
								socketEntity.getD().getTicker(),
								Utils.getClientType()
										.equals("d") ? R.drawable.doctor_icon
										: R.drawable.patient_icon, false, true,
								RalroRenApplication.getInstance(),
								65532,
								pendingIntent);
				break;
			}

		}
	}
}
