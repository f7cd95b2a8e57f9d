/*
 * Integer function codes for socket messages, with user codes in 2xxx, doctor codes in 3xxx and
 * system codes in 11xx. getSocketFunId turns a received number back into a constant.
 */
package com.ralroren.ralroren.enums;

public enum SocketFunId {
	/* 小麦版本相关提醒(包括应用内的系统消息 */
	USER_BAMAIJIE_NEW(2801),
	USER_EXPRESS_INFO(2901), /* 物流快递 */
	SYSTEM_VERSION(1101),
	SYSTEM_ACTIVITY(1102),
	USER_ORDER_REMIND_PAY(2101),//挂号待付款提醒
	USER_ORDER_ACCEPT(2102),//挂号已接单提醒
	USER_ORDER_REFUSE(2103),//挂号已拒绝提醒
	USER_ORDER_REMIND_COMMENT(2104),//挂号待评价提醒
	USER_WENDA_REMIND_REPLY(2201),
	USER_WENDA_ASK_AGAIN(2204),
	USER_IM_REMIND_PAY(2301), //问答待付款提醒
	USER_BAMAITANG_NEW(2401),
	USER_VOUCHER_GET(2501),
	USER_DOCTOR_HOME(2601),
	USER_INTERVIEW_PUBLISH(2701)  , /* 我的访谈通过 */
	USER_INTERVIEW_REPLY(2702) , /* 我的访谈有医生回复 */
	/* 麦医版本相关提醒 */
	DOCTOR_NOTICE(1111),//公告
	DOCTOR_ORDER_REMIND_PAYED(3101),//挂号已抢单提醒
	DOCTOR_ORDER_REMIND_COMMENTED(3102), //挂号已评价
	DOCTOR_WENDA_REMIND_REPLY(3201), //问答待回复
	DOCTOR_IM_REMIND_PAY(3301), //问答待付款提醒
	DOCTOR_FOLLOWED_REMIND_COUNT(3401),
	DOCTOR_JIAHAO_REMIND_ONHAND(3501),
	DOCTOR_CASH_REMIND(3601),
	/**
	 * Declared out of numeric order; the lookup scans all values, so only each code's uniqueness
	 * matters, not its position.
	 */
	DOCTOR_WENDA_WENDA_SETTLE(3202),
	DOCTOR_WENDA_IM_OFF(3203)  ,
	DOCTOR_WENDA_ASK_AGAIN(3204),
	DOCTOR_INTERVIEW_REPLY(3701)   , /* 我的访谈有患者回复 */
	DEFALUT(0);

	private final int num;

	SocketFunId(int num)
	{
		this.num = num;
	}

	public int getNum()
	{
		return num;
	}

	/**
	 * Linear scan of values(); 3203 gives DOCTOR_WENDA_IM_OFF, and any unlisted number gives
	 * DEFALUT.
	 */
	public static SocketFunId getSocketFunId(int num)
	{
		for (SocketFunId funId : SocketFunId.values())
		{
			if (funId.getNum() == num)
			{
				return funId;
			}
		}
		return DEFALUT;
	}

}
