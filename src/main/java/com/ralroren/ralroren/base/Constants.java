/*
 * Holds app-wide constants: server and upload endpoints, broadcast action strings, order and
 * message type codes, custom error codes and cache directories. When the class first loads, the
 * static initializer reads an isProductEnv flag from FileStorage once and picks production or test
 * hosts from it. It then builds the endpoint URLs from URL_HEAD_1 and creates the voice and cache
 * directories on external storage. Because all of this happens at class load, changing the stored
 * flag has no effect on these values until the process restarts.
 */
package com.ralroren.ralroren.base;

import android.os.Environment;

import com.ralroren.ralroren.storage.FileStorage;

import java.io.File;

public class Constants {

    public final static String MessageBusinessType_none = "0";//无
    public final static String MessageBusinessType_prescription = "1";//处方

    public static final String PATIENT_PACKAGENAME = "com.ralroren.babamaipatient";
    public static final String DOCTOR_PACKAGENAME = "com.ralroren.babamaidoctor";

    /**
     * Not final, unlike the endpoints below: the static block sets them from the environment flag,
     * and other code can still reassign them.
     */
    public static String URL_HEAD_1;//分享及系统参数获取
    public static String URL_HEAD_2;//订单，订单消息
    public static String URL_HEAD_3;//账户类

    public static String SOCKETIP;//socket地址

    /**
     * The image and voice hosts are fixed and do not follow the environment flag, unlike
     * URL_HEAD_1 to URL_HEAD_3.
     */
    public static final String URL_HEAD_4 = "http://pic.clinic-app.example";//图片服务器地址
    public static final String URL_HEAD_5 = "http://voice.clinic-app.example";//音频服务器地址
    public static final String URL_PIC = Constants.URL_HEAD_4 + "/pic/upload";
    public static final String URL_VOICE = Constants.URL_HEAD_5 + "/voice/upload";
    public static final String URL_LOG = Constants.URL_HEAD_4 + "/log/upload";
    public static final String URL_STATISTICS = Constants.URL_HEAD_4 + "/statistics/upload";

    public static final String TOKEN_KEY = "token";

    public static final String LOGINAGAIN = "loginagain";
    public static final String VERSIONINCACHE = "versionincache";

    public final static int RESOURCESNOTFOUND = 404;
    public final static int BADGATEWAY = 502;

    //自定义错误
    public final static int SERVERERROR = 0xFFFFFE;       //未知的服务器错误
    /**
     * NOCONNECTIONERROR and UNKNOWERROR are the codes that dispatchFailureError in
     * BaseFragment4Support hands to onMInvalidate for network exceptions.
     */
    public final static int UNKNOWERROR = 0xFFFFFD;       //未知错误
    public final static int NOCONNECTIONERROR = 0xFFFFFF; //没有连接
    public final static int TIMEOUT = 0xFFFFFC; //超时
    public final static int BADVERSION = -9998;    //不兼容当前版本应升级
    public final static int SUGGESTUPDATE = -9997;    //建议升级
    public static final String UPDATEURKDOCTOR = "http://www.clinic-app.example/download/android/ClinicDoctor.apk";
    public static final String UPDATEURKPATIENT = "http://www.clinic-app.example/download/android/ClinicPatient.apk";
    public final static int FORCEUPDATE = -9999;  //强制升级，用来处理首页和以及需要处理跳转到登录或者注册页面等操作


    /**
     * These are blank finals, so each must be assigned exactly once, in the static block, after
     * the hosts are chosen.
     */
    public static final String VERSION; //获取APP版本
    public static final String CONFIRM;   //确认订单状态
    public static final String FOLLOWADD;   //添加关注医生
    public static final String FOLLOWCANCEL;   //取消关注医生
    public static final String ISFOLLOW;   //是否关注该专家
    public static final String SHARECOUNT;   //分享数
    public static final String REGMAPPING;   //用户手机型号以及版本列表
    public static final String CANCELMAPPING;
    public static final String GETIP;   //获取服务器IP地址

    /**
     * These two initializers sit above the static block, and Java runs static initializers in text
     * order. Both paths are therefore already set when the block creates the directories.
     */
    public static final String voicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalroRen/voice";
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalroRen/Cacahe";

    public static final String UNREAD = "com.ralroren.unread"; //未读消息数

    //subtype(消息类型)
    public static final String ARTICLE = "7";//文章

    /**
     * 订单类型
     */
    public static final String OTHERS = "0";//其他类型
    /**
     * Order type codes are strings, so compare them with equals. 7 is skipped in this list; it is
     * the ARTICLE subtype value.
     */
    public static final String SHIWU = "1";//食物过敏
    public static final String WENZHEN = "2";//问诊
    public static final String JIAHAO = "3";//加号
    public static final String SANFUTIE = "4";//三伏贴
    public static final String FUZHEN = "5";//复诊
    public static final String WENDA = "6";//问答
    public static final String GOHOME = "8";//回家调理
    public static final String JIAHAOFUZHEN = "9";//加号复诊
    public static final String Rx = "10";//处方购药

    public final static byte MSG_TYPE_TEXT = (byte) 0x01;
    public final static byte MSG_TYPE_IMG = (byte) 0x02;
    public final static byte MSG_TYPE_VOICE = (byte) 0x03;
    public final static byte MSG_TYPE_VIDEO = (byte) 0x04;
    public final static byte MSG_TYPE_LINK = (byte) 0x05;
    public final static byte MSG_TYPE_JSON = (byte) 0x06;
    public final static byte MSG_TYPE_XML = (byte) 0x07;
    public final static int HREATBEAT = 30000;
    public final static int SOCKETRETRYBASE = 4000;
    public final static int ATTEMPTTIMES = 40;
    public final static String SOCKET_XIAOMAI_ACTION = "socket_xiaomai_action";
    public final static String SOCKET_IM_ACTION = "com.ralroren.im";//语音、文本、图片
    public final static String SOCKET_IM_ACTION_TRANSMIT = "com.ralroren.im.transmit";//透传，会话消息的及时性提醒
    public final static String SOCKET_NOTIFICATION_ACTION = "com.ralroren.notification";//通知
    public final static String SOCKET_ONLINE_ACTION = "com.ralroren.socketonline";//socket在线
    public final static String SOCKET_OFFLINE_ACTION = "com.ralroren.socketoffline";//socket离线
    public final static String UNBOUNDSOCKET = "com.ralroren.unboundsocket";//解绑了socket
    public static final String SOCKET_MYHOSPITAL_ACTION = "com.ralroren.myhospital";//接受签约医院
    public static final String SOCKET_MSG_CONFIRMED = "com.ralroren.new.order.socket_msg_confirmed";

    public static final String SOCKET_DOCTOR_NOTICE_ACTION = "socket_doctor_notice_action";
    public static final String SOCKET_DOCTOR_WENDA_ASK_AGAIN = "socket_doctor_wenda_ask_again";//患者追问自己的解答

    //用户、医生通知事件
    public static final String USER_DISPLAYBAR_ORDER_REMIND_PAY = "user_displaybar_order_remind_pay";//患者订单提醒支付
    public static final String USER_DISPLAYBAR_ORDER_REMIND_COMMENT = "user_displaybar_order_remind_comment";//患者订单提醒评价
    public static final String USER_DISPLAYBAR_IM_REMIND_PAY = "user_displaybar_im_remind_pay";// 患者图文问诊付费提醒
    public static final String USER_DISPLAYBAR_INTERVIEW_PUBLISH = "user_displaybar_interview_publish";// 发布立即问诊的时候的提示
    public static final String USER_DISPLAYBAR_INTERVIEW_REPLY = "user_displaybar_interview_reply";// 有新的医生回复的提示----->注意
    public static final String USER_DISPLAYBAR_WENDA_REMIND_REPLY = "user_displaybar_wenda_remind_reply"; //问答，医生回复客户追问的时候------>
    public static final String USER_DISPLAYBAR_VOUCHER_GET = "user_displaybar_voucher_get";// 抢到了代金券


    public static final String DOCTOR_DISPLAYBAR_ORDER_REMIND_PAYED = "doctor_displaybar_order_remind_payed";//医生订单患者成功支付
    public static final String DOCTOR_DISPLAYBAR_IM_REMIND_PAY = "doctor_displaybar_im_remind_pay";//医生：患者图文问诊付费成功提醒
    public static final String DOCTOR_DISPLAYBAR_INTERVIEW_REPLY = "doctor_displaybar_interview_reply";//医生：已回复立即问诊订单
    public static final String DOCTOR_DISPLAYBAR_WENDA_REMIND_REPLY = "doctor_displaybar_wenda_remind_reply";//医生：提醒未回复的问答订单
    public static final String DOCTOR_DISPLAYBAR_WENDA_IM_OFF = "doctor_displaybar_wenda_im_off";//医生：30秒未回患者消息，挂断视屏
    public static final String DOCTOR_DISPLAYBAR_WENDA_WENDA_SETTLE = "doctor_displaybar_wenda_wenda_settle";//医生：问答订单完结提醒收入


    public static final String PATIENTNOTIFICATIONCLICK = "patient.notification.click";//患者通知点击
    public static final String DOCTORNOTIFICATIONCLICK = "doctor.notification.click";//医生通知点击

    /**
     * 全局UI宽度 高度,规定layoutUI长宽
     */
    public static int SCREEN_WIDTH = 0;
    /**
     * Both start at 0 and stay 0 until some code assigns them.
     */
    public static int SCREEN_HEIGHT = 0;


    public static final long WAITTOEXIT = 2000;

    //最多显示多少跳消息，否则清空
    public static int MESSAGE_COUNT = 60;

    static {
        // Boolean.valueOf(String) is true only for "true" in any letter case. A missing or
        // different value yields false, so the test hosts are the default.
        Boolean isProductEnv = Boolean.valueOf(FileStorage.getInstance().getValue("isProductEnv"));
        if (isProductEnv) {
            URL_HEAD_1 = "http://app.clinic-app.example";
            URL_HEAD_2 = "http://front.clinic-app.example";
            URL_HEAD_3 = "http://front.clinic-app.example";
            SOCKETIP = "push.clinic-app.example";
        } else {
            URL_HEAD_1 = "http://test.app.clinic-app.example";
            URL_HEAD_2 = "http://test.front.clinic-app.example";
            URL_HEAD_3 = "http://test.front.clinic-app.example";
            SOCKETIP = "test.push.clinic-app.example";
        }

        // Every endpoint below is a path on URL_HEAD_1, so all of them follow the environment
        // choice.
        VERSION = URL_HEAD_1 + "/general/version";
        CONFIRM = URL_HEAD_1 + "/message/confirm";
        FOLLOWADD = URL_HEAD_1 + "/social/follow/add";
        FOLLOWCANCEL = URL_HEAD_1 + "/social/follow/cancel";
        ISFOLLOW = URL_HEAD_1 + "/social/follow/isfollow";
        SHARECOUNT = URL_HEAD_1 + "/share/sharecount";
        REGMAPPING = URL_HEAD_1 + "/general/regmapping";
        CANCELMAPPING = URL_HEAD_1 + "/general/cancelmapping";
        GETIP = URL_HEAD_1 + "/monitor/getip";

        // mkdirs also creates any missing parent directories. Its result is ignored, so if
        // external storage is unavailable the directories are simply absent.
        File file = new File(SD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(voicePath);
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }


}
