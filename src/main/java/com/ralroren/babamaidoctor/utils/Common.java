/*
 * Holds the app's shared constants: broadcast action names, lookup key names, status codes
 * compared as strings, message type and role numbers, and server endpoint URLs. Each endpoint is
 * built once when the class loads, by appending a fixed path to Constants.URL_HEAD_1 or
 * Constants.URL_HEAD_3, so the prefix chosen decides which base a request goes to. A sender and a
 * receiver of an action, or both sides of a status check, stay in step only while both use the
 * same constant, so change a value here rather than retyping its literal elsewhere.
 */
package com.ralroren.babamaidoctor.utils;

import com.ralroren.ralroren.base.Constants;

/**
 * 类描述：常用参数
 */
public class Common {
	/** 数据库版本 **/
	public static final int DATABASE_VERSION = 13;
	/** 添加助手成功的动作 **/
	public static final String ADD_ASSISTANT_SUCCESS_ACTION = "add_assistant_success_action";
	/**
	 * Action names from here to INTERVIEW_UPDATE have no description. Each is matched by its exact
	 * string value, so a receiver must use the same constant as the sender.
	 */
	public static final String DOCTOR_INTERVIEW_DETAIL_BACK = "doctor_interview_detail_back";
	public static final String DOCTOR_INTERVIEW_REPLY_SEC = "doctor_interview_reply_sec";
	/**
	 * The value begins with socket_ although the constant's name does not, so any code that
	 * matches on the raw text must use that prefix.
	 */
	public static final String DOCTOR_WENDA_ASK_AGAIN_ACTION_HAS_READ = "socket_doctor_wenda_ask_again_action_has_read";
	/**
	 * The _sec suffix makes this a separate string from any action name without it, so a receiver
	 * listening for one does not get the other.
	 */
	public static final String SOCKET_DOCTOR_NOTICE_ACTION_SEC = "socket_doctor_notice_action_sec";
	public static final String SOCKET_DOCTOR_WENDA_ASK_AGAIN_ACTION_SEC = "socket_doctor_wenda_ask_again_action_sec";
	/**
	 * INTERVIEW_NEW and INTERVIEW_UPDATE are separate values, so one receiver can tell the two
	 * events apart by comparing the action string.
	 */
	public static final String INTERVIEW_NEW = "interview_new";
	public static final String INTERVIEW_UPDATE = "interview_update";
	/** 秒杀成功的动作 **/
	public static final String SECKILL_ADD_SUCCESS_ACTION = "seckill_add_success";
	/** 广播 **/
	public static final String CURRENT_DOC = "current_doc";
	/** 广播 **/
	public static final String CURRENT_DOC_MANAGE = "current_doc_manage";

	/** 广播: 复诊订单成功生成动作 **/
	public static final String SUBSEQUENT_SECKILL_SUCCESS_ACTION = "subsequent_seckill_success_action";
	/** 广播: 图文订单成功生成动作 **/
	public static final String INQUIRY_SECKILL_SUCCESS_ACTION = "inquiry_seckill_add_success_action";
	/** 广播: 图文订单被拒绝,移除哪个item的动作 **/
	public static final String INQUIRY_SECKILL_REMOVE_ITEM = "inquiry_seckill_remove_item";
	/** 广播: 服务管理有变动的动作 **/
	public static final String SERVICE_CHANGED = "service_changed";
	/** 收入统计有变动的动作 **/
	public static final String INCOME_CHANGED = "income_changed";
	/** 请求IM信息 **/
	public static final String IM_REQUEST_INFO_ACTION = "im_request_info_action";
	/** IM没有消息 的动作 **/
	public static final String IM_NO_MESSAGE = "com.ralroren.doctor.nonewmessage_action";
	/** IM服务有消息的动作 **/
	public static final String IM_SERVICE_MESSAGE = "service_message_action";
	/** 消息提醒 **/
	public static final String MESSAGE_PONIT = "message_point";
	/** 头像信息更新动作 **/
	public static final String HEAD_INFO_UPDATE = "update_head";
	/** 加号页面关闭广播 **/
	public static final String ADDNOACTIVITY_CLOSE = "addnoactivity_close";
	/** 广播: 更新病历 **/
	public static final String UPDATECONDITIONNOTE = "update_conditionnote";
	/**
	 * The value is camelCase (locationCity), unlike the underscore-separated action names around
	 * it, and must be matched exactly as written.
	 */
	public static final String LOCATION_CITY = "locationCity";
	/** 关闭选择患者列表 **/
	public static final String CLOSE_SELECT_PATIENT_LIST = "close_select_patient_list";
	/**
	 * IM comment status codes are one-character strings: 1 here, 2 in
	 * IM_COMMENTSTATUS_NOEVALUATION and 0 in IM_COMMENT_STATUS_UNVALUED. Compare them with equals
	 * against these constants, not as numbers.
	 */
	public static final String IM_commentStatus_EVALUATION = "1";
	/** 加号项有变动的广播 **/
	public static final String ADDNO_ITEM_HAS_CHANGED = "addno_item_has_changed";

	/**
	 * The agreement flag is stored as text, with 1 for agree and 2 for disagree. No third value is
	 * defined for this flag in this class.
	 */
	public static final String AGREE_GONE = "2";/* 不同意 */
	public static final String AGREE_VISIBEL = "1";/* 同意 */

	/** 有新的IM消息 **/
	public static final String NEW_IM_COMMING = "new_im_comming";

	/** 第一次下载启动引导页标记 **/
	public static final String isFirstOpen = "isFirstOpen";
	/** 医生信息 **/
	public static final String DOCTOR_INFO_KEY = "doctorInfo";
	/** token 秘钥 **/
	public static final String TOKEN_KEY = "token";
	/** im状态 开启 **/
	public static final String IM_OPEN = "1";
	/** im状态 关闭 **/
	public static final String IM_CLOSE = "0";

	/** 订单有变动 **/
	public static final String SOCKET_ORDER_HAS_CHANGED = "socket_order_has_changed";
	/** 订单在其他的activity 有变动 **/
	public static final String SOCKET_ORDER_HAS_CHANGED_FROM_INSIDE = "socket_order_has_changed_from_inside";
	/** 我的医院 未读 **/
	public static final String MYHOSPITAL_UNREAD = "myhospital_unread";
	/** 我的医院在其他的activity 来了新信息 **/
	public static final String MYHOSPITAL_UPDATE_FROM_INSIDE = "myhospital_update_from_inside";
	/**
	 * This belongs to the same comment status set as IM_commentStatus_EVALUATION (1) and
	 * IM_COMMENT_STATUS_UNVALUED (0). Each of the three codes is a distinct string.
	 */
	public static final String IM_COMMENTSTATUS_NOEVALUATION = "2";/* 无评价 */
	/** 未评价 **/
	public static final String IM_COMMENT_STATUS_UNVALUED = "0";

	/** 抢单 **/
	public static final String SECKILL = Constants.URL_HEAD_1 + "/doctor/service/seckill";
	/** 复诊加号抢单 **/
	public static final String FUZHENJIAHAOSECKILL = Constants.URL_HEAD_1 + "/doctor/service/fuzhenjiahaoseckill";
	/** 问诊抢单 **/
	public static final String WENZHENSECKILL = Constants.URL_HEAD_1 + "/doctor/service/wenzhenseckill";
	/** 复诊抢单 **/
	public static final String FUZHENSECKILL = Constants.URL_HEAD_1 + "/doctor/service/fuzhenseckill";
	/** 拒绝抢单 **/
	public static final String REFUSEKILL = Constants.URL_HEAD_1 + "/doctor/service/refusekill";
	/** 拒绝复诊加号 **/
	public static final String FUZHENJIAHAOREFUSEKILL = Constants.URL_HEAD_1 + "/doctor/service/fuzhenjiahaorefusekill";
	/** 拒绝问诊 **/
	public static final String WENZHENREFUSEKILL = Constants.URL_HEAD_1 + "/doctor/service/wenzhenrefusekill";
	/** 服务主列表 **/
	public static final String DOCTOR_SERVICE = Constants.URL_HEAD_1 + "/doctor/service/pagelist";
	/** 全部周期的列表 **/
	public static final String DOCTOR_CYCLELIST = Constants.URL_HEAD_1 + "/doctor/service/cyclelist";
	/** 医师问诊列表 **/
	public static final String SELDOCTORWENZHENLIST = Constants.URL_HEAD_1 + "/wenzhen/seldoctorwenzhenlist";
	/** 医师加号开启列表 **/
	public static final String SELDOCTORJIAHAOLIST = Constants.URL_HEAD_1 + "/jiahao/seldoctorjiahaolist";
	/** 医师加号开启列表v2 **/
	public static final String SELDOCTORJIAHAOLISTV2 = Constants.URL_HEAD_1 + "/jiahao/seldoctorjiahaolistv2";
	/** 医师复诊开启列表 **/
	public static final String SELDOCTORFUZHENLIST = Constants.URL_HEAD_1 + "/fuzhen/seldoctorfuzhenlist";
	/** 医师未来十四天有效服务信息列表 **/
	public static final String FUTURE7CYCLELIST = Constants.URL_HEAD_1 + "/doctor/service/future14cyclelistbydid";
	/** 120列表 **/
	public static final String LIST120 = Constants.URL_HEAD_1 + "/doctor/service/order/list120";
	/** 病例全部 **/
	public static final String CASEALL = Constants.URL_HEAD_1 + "/doctor/seluserfolist";
	/**
	 * Assistant lookup shares the /doctor/center prefix with seldoctorstudentpagelistbyname
	 * further down, which narrows the same kind of list by name.
	 */
	public static final String SELSTUIDLIST = Constants.URL_HEAD_1 + "/doctor/center/selstuidlist";// 查询助手
	/**
	 * Question and answer endpoints share the /wenda prefix. SELDOCTORWENDABYID and MYANSWERLIST
	 * further down use the same prefix.
	 */
	public static final String SELDOCTORWENDALIST = Constants.URL_HEAD_1 + "/wenda/seldoctorwendalist";// 医生的问答
	public static final String ANSWERLIST = Constants.URL_HEAD_1 + "/wenda/answerlist";// 问答详情的回答列表
	public static final String ANSWER = Constants.URL_HEAD_1 + "/wenda/answer";// 回答
	public static final String ZAN = Constants.URL_HEAD_1 + "/wenda/zan";// 赞
	/** 发送消息 **/
	public static final String SEND = Constants.URL_HEAD_1 + "/message/send";
	/**
	 * This sits beside SEND under /message, so sending and confirming a message use one base and
	 * one path family.
	 */
	public static final String CONFIRM = Constants.URL_HEAD_1 + "/message/confirm";
	public static final String SELTEACHERLIST = Constants.URL_HEAD_1 + "/doctor/center/selteacherlist";// 名师带徒列表
	/** 线上临床 **/
	public static final String MEDICAL = Constants.URL_HEAD_1 + "/doctor/center/medical";
	/** 根据CaseId查询病历 **/
	public static final String CASEBYCASEID = Constants.URL_HEAD_1 + "/doctor/patientRecord/selpatientRecord";
	/** 修改病历 **/
	public static final String CHANGECASE = Constants.URL_HEAD_1 + "/doctor/patientRecord/updpatientRecord";
	/** 根据病历Id删除医生病历 **/
	public static final String DELETECASE = Constants.URL_HEAD_1 + "/doctor/patientRecord/delpatientRecord";
	/** 线上临床列表 **/
	public static final String MEDICALLIST = Constants.URL_HEAD_1 + "/doctor/center/medicallist";
	/**
	 * This fetches the record list for one patient, while CASEBYCASEID fetches a single record.
	 * Both sit under /doctor/patientRecord together with the update and delete endpoints.
	 */
	public static final String PATINENTCASELIST = Constants.URL_HEAD_1 + "/doctor/patientRecord/selpatientRecordbyuid";// 根据patientId查询病历列表
	public static final String MYANSWERLIST = Constants.URL_HEAD_1 + "/wenda/myanswerlist";// 我的回复
	public static final String SERVICESETLIST = Constants.URL_HEAD_1 + "/doctor/service/servicesetlist";// 获取服务设置数据
	public static final String CONTACTSLIST = Constants.URL_HEAD_1 + "/doctor/contacts/list";// 通讯录列表
	/**
	 * This is the token refresh path. TOKEN_KEY above holds only the key name that a token is
	 * looked up under, not a token value.
	 */
	public static final String UPDTOKEN = Constants.URL_HEAD_1 + "/doctor/reglogin/updtoken";// 更新token
	public static final String SCORE = Constants.URL_HEAD_1 + "/doctor/center/score";// 学子榜
	/**
	 * The lower-case identifier is kept as it stands, and callers refer to it by this exact name,
	 * so renaming it touches every caller.
	 */
	public static final String seldoctorstudentpagelistbyname = Constants.URL_HEAD_1
			+ "/doctor/center/seldoctorstudentpagelistbyname";// 按姓名查询助手

	/**
	 * Password reset sits under /doctor/reglogin with LOGINURL, LOGINOUT, DOCTORREG and UPDTOKEN.
	 * The phone and code checks used alongside it are on URL_HEAD_3.
	 */
	public static final String FORGETPASSWORD = Constants.URL_HEAD_1 + "/doctor/reglogin/forgetpassword";// 忘记密码

	/** 添加/删除医生关系 **/
	public static final String adddoctorrelation = Constants.URL_HEAD_1 + "/doctor/center/adddoctorrelation";
	/**
	 * This has the same /doctor/center prefix as adddoctorrelation, and the two paths differ only
	 * in their add or del segment.
	 */
	public static final String deldoctorrelation = Constants.URL_HEAD_1 + "/doctor/center/deldoctorrelation";
	/**
	 * Every URL_HEAD_3 endpoint in this class ends in .shtml. Only RX_QUERY_MODERL_LIST and
	 * RX_CONFIRM_DRUGSTORE add .shtml to a URL_HEAD_1 base.
	 */
	public static final String SENDREGMESSAGEFORREG = Constants.URL_HEAD_3 + "/sendmessage/sendregmessageforreg.shtml";
	/** 版本升级 **/
	public static final String VERSION = Constants.URL_HEAD_1 + "/general/version";
	/**
	 * This looks a doctor up by token on URL_HEAD_1, whereas GETDOCTORINFOBYID below looks a
	 * doctor up by id on URL_HEAD_3.
	 */
	public static final String GETDOCTORINFOBYTOKEN = Constants.URL_HEAD_1 + "/doctor/center/getdoctorinfobytoken";
	public static final String SELDOCTORWENDABYID = Constants.URL_HEAD_1 + "/wenda/seldoctorwendabyid";
	/** 根据id获取医生信息 **/
	public static final String GETDOCTORINFOBYID = Constants.URL_HEAD_3 + "/doctorinfo/getdoctorinfobyid.shtml";
	/**
	 * GETSUBINFOURL on the next line and FUZHENJIAHAOINFO further down both hold the path
	 * /fuzhen/doctor/info, so they reach one endpoint.
	 */
	public static final String GETINQUIRINFOURL = Constants.URL_HEAD_1 + "/wenzhen/doctor/info";
	public static final String GETSUBINFOURL = Constants.URL_HEAD_1 + "/fuzhen/doctor/info";
	public static final String DOCTORFOLLOWEDUSERLIST = Constants.URL_HEAD_1 + "/social/follow/doctorfolloweduserlist";
	/**
	 * This has the same path as CASEALL, so both constants request the same list.
	 */
	public static final String PATIENTLIST = Constants.URL_HEAD_1 + "/doctor/seluserfolist";
	/**
	 * The /cache endpoints come in pairs, each with an idlist path and an info path: posts, doctor
	 * orders and interview threads.
	 */
	public static final String CACHEMSGLISTURL = Constants.URL_HEAD_1 + "/cache/post/idlist";
	public static final String CACHEMSGINFOTURL = Constants.URL_HEAD_1 + "/cache/post/info";
	/**
	 * Its path is /doctor/service/order/list, not a /cache path like those of its neighbours.
	 */
	public static final String CACHESUBJECTINFOURL = Constants.URL_HEAD_1 + "/doctor/service/order/list";
	public static final String DOCTORORDERIDLIST = Constants.URL_HEAD_1 + "/cache/doctororder/idlist";
	public static final String DOCTORORDERINFO = Constants.URL_HEAD_1 + "/cache/doctororder/info";
	public static final String INTERVIEWTHREADIDLIST = Constants.URL_HEAD_1 + "/cache/interviewthread/doctor/idlist";
	public static final String INTERVIEWTHREADINFO = Constants.URL_HEAD_1 + "/cache/interviewthread/doctor/info";
	/** 发表一个随访主题 **/
	public static final String PUBLISHINTERVIEW = Constants.URL_HEAD_1 + "/doctor/interview/publishinterview";
	/**
	 * The interview patient list and patient info share /doctor/interview with PUBLISHINTERVIEW,
	 * POSTINTERVIEW and INTERVIEWPOSTLIST.
	 */
	public static final String INTERVIEWPATIENTLIST = Constants.URL_HEAD_1 + "/doctor/interview/interviewpatientlist";
	public static final String INTERVIEWPATIENTINFO = Constants.URL_HEAD_1 + "/doctor/interview/interviewpatientinfo";
	public static final String PATIENTINFO = Constants.URL_HEAD_1 + "/doctor/seluserinfobyuid";
	/**
	 * The remark endpoint sits under /social/follow, like DOCTORFOLLOWEDUSERLIST.
	 */
	public static final String DOCTORREMARK = Constants.URL_HEAD_1 + "/social/follow/doctor/remark";
	/** 发送随访消息 **/
	public static final String POSTINTERVIEW = Constants.URL_HEAD_1 + "/doctor/interview/postinterview";
	public static final String INTERVIEWPOSTLIST = Constants.URL_HEAD_1 + "/doctor/interview/postlist";
	public static final String GETIMSTATUS = Constants.URL_HEAD_1 + "/order/imisopen";
	public static final String ORDERINFO = Constants.URL_HEAD_1 + "/order/orderinfo";
	public static final String JIAHAOINFO = Constants.URL_HEAD_1 + "/jiahao/doctor/info";
	/**
	 * This has the same path as GETSUBINFOURL, so changing one does not change the other's value,
	 * yet today both reach one endpoint.
	 */
	public static final String FUZHENJIAHAOINFO = Constants.URL_HEAD_1 + "/fuzhen/doctor/info";
	public static final String CYCLEINFO = Constants.URL_HEAD_1 + "/doctor/service/cycleinfo";
	/**
	 * UPDATEINFO and COMPLETEDOCTORINFO share /doctor/center and differ only in updbaseinfo versus
	 * fillbaseinfo.
	 */
	public static final String UPDATEINFO = Constants.URL_HEAD_1 + "/doctor/center/updbaseinfo";
	public static final String COMPLETEDOCTORINFO = Constants.URL_HEAD_1 + "/doctor/center/fillbaseinfo";
	/**
	 * The hospital, department, city and school lookups all use .shtml paths on URL_HEAD_3.
	 */
	public static final String GETHOSPITAL = Constants.URL_HEAD_3 + "/hospital/selhospitalalllistfordoctor.shtml";
	public static final String GETDEPART = Constants.URL_HEAD_3 + "/hospitaldepartment/selhospitaldepartmentpagelist.shtml";
	public static final String GETCITY = Constants.URL_HEAD_3 + "/districtarea/seldistrictareabynamefordoctorline.shtml";
	public static final String SEARCHCITY = Constants.URL_HEAD_3 + "/districtarea/seldistrictarealistfordoctorline.shtml";
	public static final String GETSCHOOL = Constants.URL_HEAD_3 + "/school/selschoollist.shtml";
	/**
	 * The phone and code checks for registration and password change are on URL_HEAD_3, while
	 * DOCTORREG, LOGINURL and LOGINOUT are on URL_HEAD_1.
	 */
	public static final String VERIFYPHONENUM = Constants.URL_HEAD_3 + "/sendmessage/checkuserpassportforreg2.shtml";
	public static final String DOCTORREG = Constants.URL_HEAD_1 + "/doctor/reglogin/reg";
	public static final String VERIFPHONEURL = Constants.URL_HEAD_3
			+ "/sendmessage/checkdoctorpassportforchangpassworadr2.shtml";
	public static final String VERIFYURL = Constants.URL_HEAD_3
			+ "/sendmessage/checkdoctormessageforchangpassworadr.shtml";
	public static final String LOGINURL = Constants.URL_HEAD_1 + "/doctor/reglogin/login";
	public static final String FEEDBACK = Constants.URL_HEAD_3 + "/bbmuseropinion/addbbmuseropinion.shtml";
	public static final String LOGINOUT = Constants.URL_HEAD_1 + "/doctor/reglogin/loginout";
	/**
	 * This requests the same future14 cycle list as FUTURE7CYCLELIST, but the bytoken variant
	 * rather than bydid.
	 */
	public static final String OUTSERVICE = Constants.URL_HEAD_1 + "/doctor/service/future14cyclelistbytoken";
	/**
	 * UPDATESERVICE and UPDATEINANDSUB share /doctor/service and differ only in modifycycle versus
	 * modifyservice.
	 */
	public static final String UPDATESERVICE = Constants.URL_HEAD_1 + "/doctor/service/modifycycle";
	public static final String UPDATEINANDSUB = Constants.URL_HEAD_1 + "/doctor/service/modifyservice";

	/** 消息类型 **/
	public static final byte MSG_TYPE_TEXT = 0X01;
	/**
	 * Message types are bytes with the distinct values 1 to 7, and no type uses 0.
	 */
	public static final byte MSG_TYPE_IMG = 0X02;
	public static final byte MSG_TYPE_VOICE = 0X03;
	public static final byte MSG_TYPE_VIDEO = 0X04;
	public static final byte MSG_TYPE_LINK = 0X05;// 超链接
	public static final byte MSG_TYPE_JSON = 0X06;// json
	public static final byte MSG_TYPE_XML = 0X07;// xml
	/**
	 * Roles are short numbers and compare numerically, unlike the string status codes that follow.
	 */
	public static final short ROLE_DOCTOR = 1;// 医生
	public static final short ROLE_STUDENT = 2;// 医生助手
	/**
	 * Review status codes are the strings 0 to 3, in the order blank, applying, passed, failed.
	 * Compare them with equals.
	 */
	public static final String CHECK_STATUS_BLANK = "0";// 未提交
	public static final String CHECK_STATUS_APPLY = "1";// 审核中
	public static final String CHECK_STATUS_PASS = "2";// 审核成功
	public static final String CHECK_STATUS_NOT_PASS = "3";// 审核失败

	/**
	 * This has the same path as RX_QUERY_CASE_BY_ORDERID below, so both constants reach one
	 * endpoint.
	 */
	public static final String RX = Constants.URL_HEAD_1 + "/doctor/service/selpatientmedicallogbyorderid";

	// *************************处方
	// *****************************/
	// 模板
	public static final String RX_QUERY_MODERL_LIST = Constants.URL_HEAD_1
			+ "/doctorprescriptiontemplate/seldoctorprescriptiontemplatepagelist.shtml";// 查询模板列表
	/**
	 * Template add, modify and delete share /doctorprescriptiontemplate and differ only in their
	 * add, upd and del prefixes. The list query above in the same family is a .shtml path.
	 */
	public static final String RX_NEW_MODEL = Constants.URL_HEAD_1 + "/doctorprescriptiontemplate/addprescription";// 新增模板
	public static final String RX_MODIFY_MODEL = Constants.URL_HEAD_1 + "/doctorprescriptiontemplate/updprescription";// 修改模板
	public static final String RX_DELETE_MODEL = Constants.URL_HEAD_1 + "/doctorprescriptiontemplate/delprescription";// 删除模板

	// 处方
	public static final String RX_QUERY_CASE_BY_ORDERID = Constants.URL_HEAD_1
			+ "/doctor/service/selpatientmedicallogbyorderid";// 根据订单查询病例信息
	/**
	 * The prescription order list sits under /doctor/service/order, like CACHESUBJECTINFOURL and
	 * LIST120.
	 */
	public static final String RX_QUERY_ORDER = Constants.URL_HEAD_1 + "/doctor/service/order/selorderprescriptionpagelist";
	/**
	 * This uses a URL_HEAD_1 base but a .shtml path, unlike most URL_HEAD_1 entries.
	 */
	public static final String RX_CONFIRM_DRUGSTORE = Constants.URL_HEAD_1 + "/storedoctor/getdoctordrudstoreid.shtml";
	public static final String RX_SEND = Constants.URL_HEAD_1 + "/doctor/service/sendprescriptionorder";
	/**
	 * Drug search and treatment lookup use URL_HEAD_3, while the rest of the prescription block
	 * uses URL_HEAD_1.
	 */
	public static final String RX_SEARCH_DRUG = Constants.URL_HEAD_3 + "/storedrug/searchstoredrugpagelist.shtml";
	public static final String RX_SEARCH_METHOD = Constants.URL_HEAD_3 + "/drug/getdrugtreatment.shtml";
}
