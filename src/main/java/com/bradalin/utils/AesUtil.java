/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using the key bytes as both the
 * key and the IV. A null key returns the input unchanged.
 */
package com.bradalin.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static byte[] encrypt(byte[] src, byte[] key)
            throws GeneralSecurityException {
        if (key == null) {
            return src;
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be one 16-byte AES block, so only a 16-byte key gets past init; other
        // lengths throw a GeneralSecurityException. Padding rounds the output up, so 20 bytes
        // encrypt to 32.
        IvParameterSpec iivParameterSpec = new IvParameterSpec(key);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iivParameterSpec);
        byte[] encrypted = cipher.doFinal(src);

        return encrypted;
    }

    public static byte[] decrypt(byte[] src, byte[] key)
            throws GeneralSecurityException {
        if (key == null) {
            return src;
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iivParameterSpec = new IvParameterSpec(key);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iivParameterSpec);
        byte[] decrypted = cipher.doFinal(src);

        return decrypted;
    }
}
