package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import org.apache.commons.codec.binary.Hex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests for the stored user with the stored access token.
 */
public class ACHelper {
    /**
     * The timeout is in seconds and is sent alongside the signature.
     */
    private static final long TIMEOUT = 300;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The signature is the lower-case hex HMAC-SHA1 of timeout + timestamp + nonce + userId, keyed
     * with the access token; it is empty while no token is stored.
     */
    public ACSignature genSignature() {
        // The timestamp is in whole seconds.
        long timestamp = System.currentTimeMillis() / 1000;
        // Eight random bytes give a 16-character hex nonce.
        byte[] random = new byte[8];
        RANDOM.nextBytes(random);
        String nonce = Hex.encodeHexString(random);
        // The user id is 0 when none is stored.
        long userId = PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L);
        String token = PreferencesUtils.getString(AC.context, "galbetia_private_token");
        String signature = "";
        if (token != null && token.length() > 0) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                // The fields are joined with no separator. For example, 300, 1000,
                // "00112233445566aa" and 42 give "300100000112233445566aa42".
                String data = "" + TIMEOUT + timestamp + nonce + userId;
                signature = Hex.encodeHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                // Every Java platform must provide HmacSHA1, so this failure is not expected.
                throw new IllegalStateException(e);
            }
        }
        return new ACSignature(timestamp, TIMEOUT, nonce, signature);
    }
}
