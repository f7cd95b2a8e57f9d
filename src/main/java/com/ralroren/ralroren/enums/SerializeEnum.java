/*
 * Serialization formats, each with a fixed integer code that getSerializeEnum maps back to its
 * constant.
 */
package com.ralroren.ralroren.enums;

public enum SerializeEnum {

	JSON(1),
	JAVABinary(2),
	XML(3);

	private final int num;

	SerializeEnum(int num)
	{
		this.num = num;
	}

	public int getNum()
	{
		return this.num;
	}

	public static SerializeEnum getSerializeEnum(int code)
	{
		for (SerializeEnum serialize : SerializeEnum.values())
		{
			if (serialize.getNum() == code)
			{
				return serialize;
			}
		}
		// An unknown code gives null here, not a default constant.
		return null;
	}
}
