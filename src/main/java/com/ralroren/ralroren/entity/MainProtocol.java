package com.ralroren.ralroren.entity;

import com.ralroren.ralroren.enums.SerializeEnum;

/**
 * One frame of the push socket, as socket.Write writes it and socket.Read reads it back.
 * Layout of a whole frame (all integers big-endian):
 * <pre>
 * offset 0  int32  length: number of bytes after this field (2 + payload length)
 * offset 4  byte   message type, one of Constants.MSG_TYPE_* (JSON = 0x06)
 * offset 5  byte   serialisation code, SerializeEnum (JSON = 1)
 * offset 6  bytes  payload (for JSON: the UTF-8 text of one JSON object)
 * </pre>
 * The pipeline cuts frames by the length field and keeps it, so Read gets the whole frame.
 */
public class MainProtocol {

	/** Size of the length field at the start of a frame. */
	public static final int LENGTH_FIELD = 4;
	/** Type byte and serialisation byte that follow the length field. */
	public static final int HEADER_LENGTH = 2;
	/** Largest frame accepted, length field included. */
	public static final int MAX_FRAME_LENGTH = 1024 * 1024;

	private byte type;
	private SerializeEnum serialize;
	private byte[] data;

	public MainProtocol(byte type, SerializeEnum serialize, byte[] data) {
		this.type = type;
		this.serialize = serialize;
		this.data = data;
	}

	public byte getType() {
		return type;
	}

	public SerializeEnum getSerialize() {
		return serialize;
	}

	public byte[] getData() {
		return data;
	}
}
