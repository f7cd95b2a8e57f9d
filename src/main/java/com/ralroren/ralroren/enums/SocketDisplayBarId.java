/*
 * Integer codes for display-bar reminders, mapped back to constants by getSocketDisplayBarId. The
 * 2xxx codes are declared under the user version and the 3xxx codes under the doctor version. The
 * notice code 1110 is grouped with the doctor entries.
 */
package com.ralroren.ralroren.enums;

public enum SocketDisplayBarId {
	/* 小麦版本相关提醒(包括应用内的系统消息 */
	XIAOMAI_DISPLAYBAR_NEW(1101),

	/* 用户版本 */
	USER_DISPLAYBAR_ORDER_REMIND_PAY(2101),//挂号待付款提醒
	USER_DISPLAYBAR_ORDER_ACCEPT(2102), //挂号已接单
	USER_DISPLAYBAR_ORDER_REFUSE(2103),//挂号已取消
	USER_DISPLAYBAR_ORDER_REMIND_COMMENT(2104),//挂号已完成 评价
	USER_DISPLAYBAR_WENDA_REMIND_REPLY(2201),
	USER_DISPLAYBAR_WENDA_ASK_AGAIN(2204),//追问提醒
	USER_DISPLAYBAR_IM_REMIND_PAY(2301),//问答待付款提醒
	USER_DISPLAYBAR_VOUCHER_GET(2501),
	USER_DISPLAYBAR_DOCTOR_HOME(2601),
	USER_DISPLAYBAR_INTERVIEW_PUBLISH(2701), //我的访谈 已发布
	USER_DISPLAYBAR_INTERVIEW_REPLY(2702), //我的访谈 已回复
	/* 麦医版本相关提醒 */
	DOCTOR_DISPLAYBAR_NOTICE(1110),//公告
	DOCTOR_DISPLAYBAR_ORDER_REMIND_PAYED(3101),//挂号已抢单提醒
	DOCTOR_DISPLAYBAR_ORDER_REMIND_COMMENTED(3102), //挂号已评价提醒
	DOCTOR_DISPLAYBAR_WENDA_REMIND_REPLY(3201),//问答待回复提醒
	DOCTOR_DISPLAYBAR_WENDA_WENDA_SETTLE(3202),//问答待结算提醒
	DOCTOR_DISPLAYBAR_WENDA_IM_OFF(3203),//问答已下麦提醒
	DOCTOR_DISPLAYBAR_WENDA_ASK_AGAIN(3204),//追问回复提醒
	DOCTOR_DISPLAYBAR_IM_REMIND_PAY(3301),//问答待付款提醒
	DOCTOR_DISPLAYBAR_FOLLOWED_REMIND_COUNT(3401),//患友提醒
	DOCTOR_DISPLAYBAR_JIAHAO_REMIND_ONHAND(3501),//加号待就诊提醒
	DOCTOR_DISPLAYBAR_CASH_REMIND(3601),
	DOCTOR_DISPLAYBAR_INTERVIEW_REPLY(3701),//我的访谈 有患者回复
	/**
	 * Fallback for any code that matches no other constant; a code of 0 also maps here.
	 */
	DEFALUT(0);

	private final int num;

	SocketDisplayBarId(int num)
	{
		this.num = num;
	}

	public int getNum()
	{
		return num;
	}

	/**
	 * Scans values() in declaration order and returns the first match; since each code appears
	 * once, 3204 gives DOCTOR_DISPLAYBAR_WENDA_ASK_AGAIN, while an unlisted code such as 9999
	 * gives DEFALUT rather than null.
	 */
	public static SocketDisplayBarId getSocketDisplayBarId(int num)
	{
		for (SocketDisplayBarId barId : SocketDisplayBarId.values())
		{
			if (barId.getNum() == num)
			{
				return barId;
			}
		}
		return DEFALUT;
	}

}
