/*
 * Wraps LocalMessage frames for the local link in an outer four-byte header: the payload length as
 * a big-endian short, the security type, and a reserved zero byte. With an AES key, the serialized
 * message is encrypted before framing and decrypted after reading. Without a key, it passes as
 * plain bytes with type NONE. Frames can be decoded from a byte array, using either the instance
 * key or a given one, or read from a stream.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class SecuritySession {

    public static final byte SECURITY_TYPE_NONE = 0;
    public static final byte SECURITY_TYPE_RSA = 1;
    public static final byte SECURITY_TYPE_AES = 2;

    private final byte resver;
    private final byte secType;
    private String aesKey;

    public SecuritySession(String aesKey) {
        this.resver = 0;
        // A null key selects type NONE and a non-null key selects AES; the RSA type is never
        // chosen here.
        this.secType = aesKey != null ? SECURITY_TYPE_AES : SECURITY_TYPE_NONE;
        this.aesKey = aesKey;
    }

    public byte[] encrypt(LocalMessage msg) throws GeneralSecurityException {
        byte[] payload = msg.toBytes();
        if (aesKey != null) {
            // The key is turned into bytes with the platform default charset, and the frame length
            // is the length of the ciphertext.
            payload = AesUtil.encrypt(payload, aesKey.getBytes());
        }
        ByteBuffer bf = ByteBuffer.allocate(payload.length + 4);
        bf.putShort((short) payload.length).put(secType).put(resver).put(payload);
        return bf.array();
    }


    public LocalMessage decrypt(byte[] payload) throws GeneralSecurityException, ACException {
        return SecuritySession.decrypt(payload, aesKey);
    }

    public static LocalMessage decrypt(byte[] payload, String key) throws GeneralSecurityException, ACException {
        ByteBuffer bf = ByteBuffer.wrap(payload);
        int payloadLen = bf.getShort() & 0xFFFF;
        // Copies payloadLen bytes starting after the four-byte header. The type byte is not read;
        // only whether a key is given decides decryption. An array shorter than 4 plus the
        // declared length throws.
        payload = ByteBuffer.allocate(payloadLen).put(payload, 4, payloadLen).array();
        if (key != null) {
            payload = AesUtil.decrypt(payload, key.getBytes());
        }
        return LocalMessage.fromBytes(payload);
    }

    public LocalMessage decrypt(InputStream reader) throws ACException, GeneralSecurityException, IOException {
        ByteBuffer bf = ByteBuffer.allocate(4);
        // A frame may arrive in several chunks, so header and body are each read in full.
        DataInputStream in = new DataInputStream(reader);
        in.readFully(bf.array());
        // readFully filled bf's backing array, so getShort reads the length at position 0, and the
        // type and reserved bytes are skipped.
        int payloadLen = bf.getShort() & 0xFFFF;
        byte[] payload = new byte[payloadLen];
        // Blocks until the whole body arrives, and throws EOFException if the stream ends first.
        in.readFully(payload);
        if (aesKey != null) {
            payload = AesUtil.decrypt(payload, aesKey.getBytes());
        }
        return LocalMessage.fromBytes(payload);
    }
}
