/*
 * Computes a 16-bit CRC over the first length bytes of buf, top bit first, starting from zero; a
 * null buf or zero length gives 0.
 */
package com.bradalin.utils;

public class Crc16Util {
    public static int GetCrc16(byte[] buf, int length) {
        int crc = 0;
        int temp;
        if (buf == null) return 0;
        int i = 0;
        while (length-- != 0) {
            for (temp = 0x80; temp != 0; temp /= 2) {
                crc *= 2;
                // Folding the shifted-out bit 16 back in with 0x11021 keeps crc within 0..0xFFFF.
                if ((crc & 0x10000) != 0)
                    crc ^= 0x11021;

                if ((buf[i] & temp) != 0)
                    crc ^= 0x1021;
            }
            i++;
        }
        return crc;
    }
}
