/*
 * Encodes and decodes a list of typed options. Each option is laid out as a two-byte code, a
 * two-byte length and that many value bytes, with both numbers big-endian. getZMessageOptionBytes
 * concatenates the encoded options, getZMessageOption reads them back, and short2Byte writes the
 * two-byte fields.
 */
package com.bradalin.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ACMessageOption {

    public static short ZC_OPT_TRANSPORT = 0;
    public static short ZC_OPT_APPDIRECT = 1;


    short OptCode;
    short OptLen;
    byte[] OptBytes;

    /**
     * Sizes the output from getOptLen, not from the array length. For example, code 1 with length
     * 3 and bytes b0 b1 b2 encodes to the seven bytes 00 01 00 03 b0 b1 b2. OptBytes must hold at
     * least OptLen bytes or arraycopy throws.
     */
    public static byte[] getZMessageOptionBytes(List<ACMessageOption> optionList){
        List<byte[]> list = new ArrayList<>();
        int i = 0;
        for(ACMessageOption option : optionList){
            i += option.getOptLen()+4;
            byte[] bytes = new byte[option.getOptLen()+4];

            short2Byte(option.getOptCode(),bytes,0);
            short2Byte(option.getOptLen(),bytes,2);

            System.arraycopy(option.getOptBytes(), 0, bytes, 4, option.getOptLen());
            list.add(bytes);
        }
        byte[] bs = new byte[i];
        int k =0;
        for(byte[] b : list){
            System.arraycopy(b,0,bs,k,b.length);
            k = k+b.length;
        }
        return bs;
    }

    /**
     * Reads at most count options. It stops early when fewer than four bytes remain, or when a
     * length is negative or runs past the data. Each parsed option is shifted off the front of
     * bytes in place, so the caller's array is changed. For example, 00 01 00 02 AA BB 00 05 00 00
     * with count 2 gives (1, [AA BB]) and then (5, []).
     */
    public static List<ACMessageOption> getZMessageOption(short count,byte[] bytes){
        List<ACMessageOption> list = new ArrayList<>();
        if (bytes == null) {
            return list;
        }
        int remaining = bytes.length;
        for(int i=0;i<count;i++){
            if (remaining < 4) {
                break;
            }
            ACMessageOption option = new ACMessageOption();

            byte[] code_bytes = new byte[]{bytes[0], bytes[1]};
            BigInteger bitInt_code = new BigInteger(code_bytes);
            short optCode = bitInt_code.shortValue();
            option.setOptCode(optCode);

            byte[] len_bytes = new byte[]{bytes[2], bytes[3]};
            // A two-byte BigInteger is signed, so lengths of 0x8000 and above come back negative
            // and end parsing.
            BigInteger bitInt_len =  new BigInteger(len_bytes);
            short optLen = bitInt_len.shortValue();
            if (optLen < 0 || optLen > remaining - 4) {
                break;
            }
            option.setOptLen(optLen);


            byte[] opt_bytes = new byte[optLen];
            System.arraycopy(bytes,4,opt_bytes,0,optLen);
            option.setOptBytes(opt_bytes);

            list.add(option);

            System.arraycopy(bytes,optLen+4,bytes,0,bytes.length-4-optLen);
            remaining -= optLen + 4;
        }

        return list;
    }

    /**
     * Writes big-endian: 0x0102 puts 01 at index and 02 at index+1.
     */
    public static void short2Byte(short s, byte[] b, int index) {
        b[index] = (byte) (s >> 8);
        b[index + 1] = (byte) (s >> 0);
    }

    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public byte[] byte3Merger(byte[] bt1, byte[] bt2,byte[] bt3){
        byte[] bt = new byte[bt1.length+bt2.length+bt3.length];
        System.arraycopy(bt1, 0, bt, 0, bt1.length);
        System.arraycopy(bt2, 0, bt, bt1.length, bt2.length);
        System.arraycopy(bt3, 0, bt, bt1.length+bt2.length, bt3.length);
        return bt;
    }

    public short getOptCode() {
        return OptCode;
    }

    public void setOptCode(short optCode) {
        OptCode = optCode;
    }

    public short getOptLen() {
        return OptLen;
    }

    public void setOptLen(short optLen) {
        OptLen = optLen;
    }

    public byte[] getOptBytes() {
        return OptBytes;
    }

    public void setOptBytes(byte[] optBytes) {
        OptBytes = optBytes;
    }

    @Override
    public String toString() {
        return "ACMessageOption{" +
                "OptCode=" + OptCode +
                ", OptLen=" + OptLen +
                ", OptBytes=" + Arrays.toString(OptBytes) +
                '}';
    }
}
