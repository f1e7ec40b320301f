/*
 * Byte helpers for LAN packets: fixed-count reads from a buffer, big-endian unsigned joining, and
 * broadcast addressing.
 */
package com.bradalin.utils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class LocalUtils {

    public static final String HOST_BROADCAST = "255.255.255.255";

    public static byte[] iterateBytes(ByteBuffer byteBuffer, int limit) {
        byte[] bytes = new byte[limit];
        for (int i = 0; i < limit; i++) {
            // Each read advances the buffer's position; fewer than limit remaining bytes throws
            // BufferUnderflowException.
            bytes[i] = byteBuffer.get();
        }
        return bytes;
    }

    public static long parseLong(byte[] bytes) {
        long value = 0;
        for (int i : bytes) {
            value <<= 8;
            // Masking undoes sign extension, so {0x01, 0xFF} gives 511. Bytes beyond the eighth
            // push the earliest ones out.
            value |= (i & 0xff);
        }
        return value;
    }

    public static DatagramPacket formatBroadcast(byte[] packet, int port) throws UnknownHostException {
        return new DatagramPacket(packet, packet.length, InetAddress.getByName(System.getProperty("ac.lan.broadcast", HOST_BROADCAST)), port);
    }

}
