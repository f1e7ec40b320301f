/*
 * Wraps a local message in a checksummed packet and AES-encrypts it when a key is set; decrypt
 * reverses this and rejects packets whose checksum does not match.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class HttpSecuritySession {

    private final String aesKey;

    public HttpSecuritySession(String aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * Packet: the byte 1, the message code as one byte, a 16-bit CRC of the payload, then the
     * payload, so a 10-byte payload gives 14 bytes before encryption.
     */
    public byte[] encrypt(LocalMessage m) throws GeneralSecurityException {
        // 计算CRC16
        byte[] payload = m.payload;
        int crc = Crc16Util.GetCrc16(payload, payload.length);

        // 拼成通讯包
        byte[] pkg = ByteBuffer.allocate(payload.length + 4)
                .put((byte) 1)
                .put((byte) m.msgCode)
                .putShort((short) crc)
                .put(payload)
                .array();

        if (aesKey != null) {
            // 加密
            pkg = AesUtil.encrypt(pkg, aesKey.getBytes());
        }
        return pkg;
    }

    /**
     * Needs at least 4 bytes after decryption; fewer make the ByteBuffer reads throw
     * BufferUnderflowException.
     */
    public LocalMessage decrypt(byte[] bytes) throws GeneralSecurityException, ACException {
        if (aesKey != null) {
            bytes = AesUtil.decrypt(bytes, aesKey.getBytes());
        }

        // 解析内部协议id和CRC校验码
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.get(); // version 目前无效
        int id = buffer.get();
        // CRC检验
        int crc = buffer.getShort() & 0xFFFF;
        // 获取payload负载
        byte[] payload = ByteBuffer.allocate(bytes.length - 4).put(bytes, 4, bytes.length - 4).array();
        // 验证校验码
        if (Crc16Util.GetCrc16(payload, payload.length) != crc) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
        }
        // The mask restores the unsigned code, so the byte -2 gives 254.
        return new LocalMessage(id & 0xFF, payload);
    }
}
