package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.enums.SerializeEnum;

import java.nio.ByteBuffer;

/**
 * Reads one whole push socket frame (length field included) into a MainProtocol. The layout is
 * described on MainProtocol. A frame whose length field does not match its size, or whose
 * serialisation code is unknown, is refused with an IllegalArgumentException.
 */
public class Read {

	public static MainProtocol ReadBtye(byte[] frame) {
		if (frame == null || frame.length < MainProtocol.LENGTH_FIELD + MainProtocol.HEADER_LENGTH) {
			throw new IllegalArgumentException("frame too short");
		}
		ByteBuffer buffer = ByteBuffer.wrap(frame);
		int length = buffer.getInt();
		if (length != frame.length - MainProtocol.LENGTH_FIELD) {
			throw new IllegalArgumentException("length field " + length + " does not match frame size "
					+ frame.length);
		}
		byte type = buffer.get();
		int code = buffer.get();
		SerializeEnum serialize = SerializeEnum.getSerializeEnum(code);
		if (serialize == null) {
			throw new IllegalArgumentException("unknown serialisation code " + code);
		}
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		return new MainProtocol(type, serialize, data);
	}
}
