/*
 * Frames a local message as an eight-byte header followed by the payload. The header holds the
 * version, the message id, the low byte of the code, the option count, and then the payload length
 * and a CRC-16 of the payload as big-endian shorts. toBytes writes this layout, and fromBytes
 * reads it back and rejects any frame whose payload CRC does not match.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;

class LocalMessage {

	public byte version = 0;
	public byte msgId = 0;
	public byte optNum = 0;
	public final int msgCode;
	public final int totalMsgCrc;
	public final byte[] payload;

	private LocalMessage(byte version, int msgCode, byte msgId, byte optNum, byte[] payload) {
		super();
		this.version = version;
		this.msgCode = msgCode;
		this.msgId = msgId;
		this.optNum = optNum;
		this.payload = payload;
		// A null payload gets CRC 0, and toBytes then writes length 0 and no body.
		this.totalMsgCrc = payload != null ? Crc16Util.GetCrc16(payload, payload.length) : 0;
	}

	public LocalMessage(int msgCode, byte[] payload) {
		this((byte) 0, msgCode, (byte) 0, (byte) 0, payload);
	}

	public byte[] toBytes() {
		int len = payload != null ? payload.length : 0;
		ByteBuffer bf = ByteBuffer.allocate(len + 8);
		// Only the low byte of msgCode is written, so a code of 300 goes out as 44; length and CRC
		// are cast to short and keep only their low 16 bits.
		bf.put(version).put(msgId).put((byte) msgCode).put(optNum).putShort((short) len).putShort((short) totalMsgCrc);
		if (payload != null) {
			bf.put(payload);
		}
		return bf.array();
	}

	public static LocalMessage fromBytes(byte[] bytes) throws ACException {
		ByteBuffer bf = ByteBuffer.wrap(bytes);
		byte version = bf.get();
		byte msgId = bf.get();
		// The masks read the byte and the shorts as unsigned, so a length field of 0xFFFF gives
		// 65535 rather than -1.
		int msgCode = bf.get() & 0xFF;
		byte optNum = bf.get();
		int payloadLen = bf.getShort() & 0xFFFF;
		int crc16 = bf.getShort() & 0xFFFF;
		byte[] payload = new byte[payloadLen];
		bf.get(payload);
		int checkCrc = Crc16Util.GetCrc16(payload, payload.length);
		if (checkCrc != crc16) {
			throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
		}
		return new LocalMessage(version, msgCode, msgId, optNum, payload);
	}
}
