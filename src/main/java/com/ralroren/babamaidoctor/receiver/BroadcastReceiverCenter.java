package com.ralroren.babamaidoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.brocast.UnReadCountReceiver;
import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.WendaAskAgain;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.util.List;

/**
 * 统一管理所有广播的注册与注销
 *
 */
public class BroadcastReceiverCenter {
    /** 未读数 量改变 发生了广播 */
    private static BroadcastReceiver unReadReceiver;
    /** 来了新的 im 消息 */
    private static BroadcastReceiver imReceiver;
    /** 新订单到来 */
    private static BroadcastReceiver onNewOrderCommingReceiver;
    /** 收入改变 */
    private static BroadcastReceiver inCommingChangedReceiver;
    /** 约诊有更新的消息回复 */
    private static BroadcastReceiver interviewReplyReceiver;
    /** 公告  */
    private static BroadcastReceiver doctorNoticeReceiver;
    /** 追问  */
    private static BroadcastReceiver wendaAskAgainReceiver;

    public static void init(Context context, final LocalBroadcastManager lbm) {
        unReadReceiver = new UnReadCountReceiver();
        IntentFilter unRreadFilter = new IntentFilter();
        unRreadFilter.addAction("com.ralroren.unread");
        lbm.registerReceiver(unReadReceiver, unRreadFilter);

        //获取IM消息
        imReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String subjectId = intent.getStringExtra("sessionId");
                final String subjectType = intent.getStringExtra("subjectType");
                final String msg = intent.getStringExtra("msg");
                final String msgType = intent.getStringExtra("msgType");
                final String messageId = intent.getStringExtra("messageId");
                final String msgLen = intent.getStringExtra("msgLen");
                if (!DbUtils.isSubjectIndexExists(subjectId)) {
                    ULog.e("BroadcastReceiverCenter", "subjectIndex不存在，创建 subjectId = " + subjectId);
                    //没有找到主索引，先创建主索引，再进行IM
                    DbUtils.saveSubjectIndex(subjectId, subjectType, new DbUtils.SaveSubjectIndexListener() {
                        @Override
                        public void success(final SubjectIndex subjectIndex) {// medicalId,lastMedicalId,symptom

                            //保存 ·CaseInfo·
                            if (!Utils.isEmpty(subjectIndex.getMedicalId())) {
                                DbUtils.saveCaseInfo(subjectIndex.getMedicalId(), new DbUtils.SaveCaseInfoListener() {
                                    @Override
                                    public void success(CaseInfo caseInfo) {
                                        SubjectIndex current = DbUtils.getSubjectIndex(subjectId);
                                        current.setSymptom(caseInfo.getSymptom());
                                        DbUtils.updateSubjectIndex(current);
                                    }
                                    @Override
                                    public void failed() {}
                                });
                            }
                            if (!Utils.isEmpty(subjectIndex.getLastMedicalId())) {
                                DbUtils.saveCaseInfo(subjectIndex.getLastMedicalId(), null);
                            }

                            DbUtils.saveIM(subjectId, msg, messageId, msgType, msgLen, DbUtils.updateSubjectIndex(subjectId, msgType, msg),
                                    new DbUtils.SaveIMIndexListener() {
                                        @Override
                                        public void success(IMRecord imRecord, SubjectIndex subjectIndex) {
                                            ULog.e("BroadcastReceiverCenter", "保存imRecord成功");
                                            //读取完成数据库中的信息，发送广播，通知UI进行处理
                                            sendIMBroadcast(imRecord, subjectIndex);
                                        }
                                        @Override
                                        public void failed() {

                                        }
                                    });
                        }
                        @Override
                        public void failed() {

                        }
                    });
                } else {
                    ULog.e("BroadcastReceiverCenter", "subjectIndex存在，更新 subjectId = " + subjectId);

                    DbUtils.saveIM(subjectId, msg, messageId, msgType, msgLen, DbUtils.updateSubjectIndex(subjectId, msgType, msg),
                            new DbUtils.SaveIMIndexListener() {
                                @Override
                                public void success(IMRecord imRecord, SubjectIndex subjectIndex) {
                                    //读取完成数据库中的信息，发送广播，通知UI进行处理
                                    sendIMBroadcast(imRecord, subjectIndex);
                                    ULog.e("BroadcastReceiverCenter", "保存imRecord成功");
                                }

                                @Override
                                public void failed() {

                                }
                            });
                }
            }

            private void sendIMBroadcast(IMRecord imRecord, SubjectIndex subjectIndex) {
                Intent intent = new Intent();
                intent.setAction("new_im_comming");
                intent.putExtra("imRecord", imRecord);
                intent.putExtra("subjectIndex", subjectIndex);
                lbm.sendBroadcast(intent);
            }
        };
        IntentFilter imFilter = new IntentFilter();
        imFilter.addAction("doctor_displaybar_im_remind_pay");
        lbm.registerReceiver(imReceiver, imFilter);

        //来了新订单
        onNewOrderCommingReceiver = new BroadcastReceiver() {
            private DbHelper<DoctorFunInfo> db = new DbHelper<>();

            @Override
            public void onReceive(Context context, Intent intent) {
                DoctorFunInfo dfi = null;
                String did = intent.getStringExtra("did");//医生id
                String subjectType = intent.getStringExtra("subjectType");
                String action = intent.getAction();
                List<DoctorFunInfo> list;

                if ("doctor_displaybar_wenda_remind_reply".equals(action)) {
                    String currentLoginDid = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class).getDid();
                    list = db.queryForEq(DoctorFunInfo.class, "did", currentLoginDid);
                    if (list.size() == 0) {
                        ULog.e("BroadcastReceiverCenter", "没有查询到当前登录的医生信息");
                        return;
                    } else {
                        dfi = list.get(0);
                        dfi.setWenda(dfi.getWenda() + 1);
                    }
                } else if ("doctor_displaybar_order_remind_payed".equals(action)) {
                    list = db.queryForEq(DoctorFunInfo.class, "did", did);
                    if (list.size() == 0) {
                        ULog.e("BroadcastReceiverCenter", "新通知到来，没有查询到对应的医生");
                        return;
                    } else {
                        dfi = list.get(0);
                        if (subjectType.equals("3") || subjectType.equals("9")) {
                            dfi.setAddno(dfi.getAddno() + 1);
                        } else if ("2".equals(subjectType)) {
                            dfi.setAskInquiry(dfi.getAskInquiry() + 1);
                        }
                    }
                }
                db.update(dfi);
                Intent unReadIntent = new Intent();
                unReadIntent.setAction("socket_order_has_changed");
                lbm.sendBroadcast(unReadIntent);
            }
        };
        IntentFilter onNewOrderCommingFilter = new IntentFilter();
        onNewOrderCommingFilter.addAction("doctor_displaybar_order_remind_payed");
        onNewOrderCommingFilter.addAction("doctor_displaybar_wenda_remind_reply");
        lbm.registerReceiver(onNewOrderCommingReceiver, onNewOrderCommingFilter);

        //收入发生改变
        inCommingChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String incomeUnReadStr = FileStorage.getInstance().getValue("incomeUnRead");
                if (Utils.isEmpty(incomeUnReadStr)) {
                    FileStorage.getInstance().saveValue("incomeUnRead", "1");
                } else {
                    int incomeUnRead = Integer.parseInt(incomeUnReadStr);
                    incomeUnRead = incomeUnRead + 1;
                    FileStorage.getInstance().saveValue("incomeUnRead", incomeUnRead + "");
                }
                Intent intentSec = new Intent("income_changed");
                lbm.sendBroadcast(intentSec);
            }
        };
        IntentFilter inCommingChangedFilter = new IntentFilter();
        inCommingChangedFilter.addAction("doctor_displaybar_wenda_wenda_settle");
        inCommingChangedFilter.addAction("doctor_displaybar_wenda_im_off");
        lbm.registerReceiver(inCommingChangedReceiver, inCommingChangedFilter);

        //约诊有更新的消息回复
        interviewReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String subjectId = intent.getStringExtra("subjectId");
                intent.getStringExtra("did");
                //保存Inteview的记录
                if (!DbUtils.isPublishMessageListExists(subjectId)) {
                    DbUtils.savePublishMessageList(subjectId, new DbUtils.SavePublishMessageListener() {
                        @Override
                        public void success(PublishMessageList publishMessageList) {
                            PublishMessageList list = DbUtils.updatePublishMessageList(subjectId);
                            //读取完成数据库中的信息，发送广播，通知UI进行处理
                            Intent intent = new Intent();
                            intent.setAction("doctor_interview_reply_sec");
                            intent.putExtra("publishMessageList", list);
                            lbm.sendBroadcast(intent);
                        }

                        @Override
                        public void failed() {

                        }
                    });
                } else {
                    PublishMessageList publishMessageList = DbUtils.updatePublishMessageList(subjectId);
                    Intent intent1 = new Intent();
                    intent1.setAction("doctor_interview_reply_sec");
                    intent1.putExtra("publishMessageList", publishMessageList);
                    lbm.sendBroadcast(intent1);
                }
            }
        };
        IntentFilter onReplyFilter = new IntentFilter();
        onReplyFilter.addAction("doctor_displaybar_interview_reply");
        lbm.registerReceiver(interviewReplyReceiver, onReplyFilter);

        doctorNoticeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SocketInfo socketInfo = (SocketInfo) intent.getSerializableExtra("socketInfo");
                if (!DbUtils.isDoctorNoticeExists(Utils.simplifyNotifyId(socketInfo.getNotifyId()))) {
                    String doctorNoticeUnreadStr = FileStorage.getInstance().getValue("doctorNoticeUnread");
                    if (Utils.isEmpty(doctorNoticeUnreadStr)) {
                        FileStorage.getInstance().saveValue("doctorNoticeUnread", "1");
                    } else {
                        int doctorNoticeUnread = Integer.parseInt(doctorNoticeUnreadStr);
                        doctorNoticeUnread = doctorNoticeUnread + 1;
                        FileStorage.getInstance().saveValue("doctorNoticeUnread", doctorNoticeUnread + "");
                    }
                    DoctorNotice doctorNotice = DbUtils.saveDoctorNotice(socketInfo);
                    Intent intentSec = new Intent("socket_doctor_notice_action_sec");
                    intentSec.putExtra("doctorNotice", doctorNotice);
                    lbm.sendBroadcast(intentSec);
                }
            }
        };
        IntentFilter doctorNoticeFilter = new IntentFilter();
        doctorNoticeFilter.addAction("socket_doctor_notice_action");
        lbm.registerReceiver(doctorNoticeReceiver, doctorNoticeFilter);

        wendaAskAgainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SocketInfo socketInfo = (SocketInfo) intent.getSerializableExtra("socketInfo");
                if (!DbUtils.isWendaAskAgainExists(Utils.simplifyNotifyId(socketInfo.getNotifyId()))) {
                    String wendaAskAgainUnreadStr = FileStorage.getInstance().getValue("wendaAskAgainUnread");
                    if (Utils.isEmpty(wendaAskAgainUnreadStr)) {
                        FileStorage.getInstance().saveValue("wendaAskAgainUnread", "1");
                    } else {
                        int wendaAskAgainUnread = Integer.parseInt(wendaAskAgainUnreadStr);
                        wendaAskAgainUnread = wendaAskAgainUnread + 1;
                        FileStorage.getInstance().saveValue("wendaAskAgainUnread", wendaAskAgainUnread + "");
                    }

                    WendaAskAgain wendaAskAgain = DbUtils.saveWendaAskAgain(socketInfo);

                    Intent intentSec = new Intent("socket_doctor_wenda_ask_again_action_sec");
                    intentSec.putExtra("wendaAskAgain", wendaAskAgain);
                    lbm.sendBroadcast(intentSec);
                }
            }
        };
        IntentFilter wendaAskAgainFilter = new IntentFilter();
        wendaAskAgainFilter.addAction("socket_doctor_wenda_ask_again");
        lbm.registerReceiver(wendaAskAgainReceiver, wendaAskAgainFilter);


    }

    public static void unload(Context context, LocalBroadcastManager lbm) {
        if (imReceiver != null) {
            lbm.unregisterReceiver(imReceiver);
        }

        if (doctorNoticeReceiver != null) {
            lbm.unregisterReceiver(doctorNoticeReceiver);
        }

        if (wendaAskAgainReceiver != null) {
            lbm.unregisterReceiver(wendaAskAgainReceiver);
        }

        if (onNewOrderCommingReceiver != null) {
            lbm.unregisterReceiver(onNewOrderCommingReceiver);
        }

        if (inCommingChangedReceiver != null) {
            lbm.unregisterReceiver(inCommingChangedReceiver);
        }
        if (interviewReplyReceiver != null) {
            lbm.unregisterReceiver(interviewReplyReceiver);
        }

        if (unReadReceiver != null) {
            lbm.unregisterReceiver(unReadReceiver);
        }
    }
}
