package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.enums.SerializeEnum;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

import java.nio.charset.Charset;

/**
 * Writes push socket frames (layout on MainProtocol) to a Netty channel as a ByteBuf, so the
 * pipeline needs no encoder for them.
 */
public class Write {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Sends one JSON text as a frame of type Constants.MSG_TYPE_JSON, serialised as
	 * SerializeEnum.JSON, payload in UTF-8.
	 */
	public static void writeJson(Channel channel, String json) {
		byte[] data = json.getBytes(UTF8);
		ByteBuf frame = channel.alloc().buffer(MainProtocol.LENGTH_FIELD + MainProtocol.HEADER_LENGTH + data.length);
		frame.writeInt(MainProtocol.HEADER_LENGTH + data.length);
		frame.writeByte(Constants.MSG_TYPE_JSON);
		frame.writeByte(SerializeEnum.JSON.getNum());
		frame.writeBytes(data);
		channel.writeAndFlush(frame);
	}
}
