/*
 * Signs a user in and out against the account service and keeps the session in Android
 * preferences. Login stores the returned userId and both tokens with their expiry times.
 * updateAccessToken trades the stored refresh token for a new set, and logout writes zero or empty
 * values back. Login state is read from the stored userId alone, so it survives restarts and needs
 * no network call. Requests go out asynchronously through the base class, except
 * updateAccessToken, which blocks.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.PreferencesUtils;

/**
 * Account calls to the "zc-account" service; the session is kept in the preferences.
 */
public class ACAccountManager extends ACBaseManager implements ACAccountMgr {
    /**
     * Preference keys for the session. Logout resets all five, and login with storeTokens sets
     * them, so a key added here must be handled in both places or its value would outlive a
     * logout.
     */
    private static final String USER_ID = "galbetia_private_userId";
    private static final String TOKEN = "galbetia_private_token";
    private static final String REFRESH_TOKEN = "galbetia_private_refresh_token";
    private static final String TOKEN_EXPIRE = "galbetia_private_token_expire";
    private static final String REFRESH_TOKEN_EXPIRE = "galbetia_private_fefresh_token_expire";

    public ACAccountManager() {
        // Every account request is addressed to version 1 of this service through the inherited
        // serviceName and serviceVersion.
        super("zc-account", 1, false);
    }

    @Override
    public boolean isLogin() {
        // A missing key reads as 0L, so a fresh install and a session cleared by logout both count
        // as not logged in.
        return getUserId() > 0;
    }

    @Override
    public long getUserId() {
        return PreferencesUtils.getLong(AC.context, USER_ID, 0L);
    }

    @Override
    public void updateAccessToken() throws ACException {
        // Runs on the calling thread: send() returns the reply directly, and any ACException from
        // it reaches the caller instead of a callback. No callback or listener is passed to the
        // client.
        ACMsg msg = unsignedMsg("updateAccessToken");
        msg.put("userId", getUserId());
        msg.put("refreshToken", PreferencesUtils.getString(AC.context, REFRESH_TOKEN));
        storeTokens(new ACServiceClient(serviceName, serviceVersion, AC.route(), msg, null, null).send());
    }

    @Override
    public void login(String email, String password, final PayloadCallback<Long> callback) {
        ACMsg msg = unsignedMsg("login");
        msg.put("email", email);
        msg.put("password", password);
        sendReq(msg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The userId is written before the tokens and before the callback, so isLogin is
                // already true when the caller's success runs.
                PreferencesUtils.putLong(AC.context, USER_ID, resp.getLong("userId"));
                storeTokens(resp);
                callback.success(resp.getLong("userId"));
            }
        });
    }

    @Override
    public void sendVerifyCode(String email, VoidCallback callback) {
        ACMsg msg = unsignedMsg("sendVerifyCode");
        msg.put("email", email);
        sendReq(msg, callback);
    }

    @Override
    public void resetPassword(String email, String verifyCode, String password, VoidCallback callback) {
        ACMsg msg = unsignedMsg("resetPassword");
        msg.put("email", email);
        msg.put("verifyCode", verifyCode);
        msg.put("password", password);
        sendReq(msg, callback);
    }

    @Override
    public void logout() {
        // Values are overwritten rather than removed; getUserId then reads 0 and isLogin turns
        // false.
        PreferencesUtils.putLong(AC.context, USER_ID, 0L);
        PreferencesUtils.putString(AC.context, TOKEN, "");
        PreferencesUtils.putString(AC.context, REFRESH_TOKEN, "");
        PreferencesUtils.putLong(AC.context, TOKEN_EXPIRE, 0L);
        PreferencesUtils.putLong(AC.context, REFRESH_TOKEN_EXPIRE, 0L);
    }

    /**
     * Account calls are made before a session exists, so they are not signed.
     */
    private static ACMsg unsignedMsg(String name) {
        ACContext context = new ACContext(AC.majorDomain, null, 0L);
        context.setAccessMode("1");
        ACMsg msg = new ACMsg();
        msg.setName(name);
        msg.setContext(context);
        return msg;
    }

    /**
     * Called from login's listener and from updateAccessToken. Each reply overwrites all four
     * token fields together, so a token and its expiry always come from the same reply.
     */
    private static void storeTokens(ACMsg resp) {
        PreferencesUtils.putString(AC.context, TOKEN, resp.getString("token"));
        PreferencesUtils.putString(AC.context, REFRESH_TOKEN, resp.getString("refreshToken"));
        PreferencesUtils.putLong(AC.context, TOKEN_EXPIRE, resp.getLong("tokenExpire"));
        PreferencesUtils.putLong(AC.context, REFRESH_TOKEN_EXPIRE, resp.getLong("refreshTokenExpire"));
    }
}
