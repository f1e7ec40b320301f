package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * 账户管理接口: sign-in state, sign-in, password reset and token refresh.
 */
public interface ACAccountMgr {

    /**
     * @return whether a user is signed in (a stored user id above 0)
     */
    boolean isLogin();

    /**
     * @return the signed-in user's id, 0 when signed out
     */
    long getUserId();

    /**
     * Refreshes the access token with the stored refresh token. Blocks; call it off the main
     * thread.
     */
    void updateAccessToken() throws ACException;

    /**
     * Signs in and stores the user id and tokens.
     *
     * @param callback receives the user id
     */
    void login(String email, String password, PayloadCallback<Long> callback);

    /**
     * Mails a verification code for resetPassword.
     */
    void sendVerifyCode(String email, VoidCallback callback);

    /**
     * verifyCode is the code that sendVerifyCode mailed to this same email.
     */
    void resetPassword(String email, String verifyCode, String password, VoidCallback callback);

    /**
     * Signs out locally: the stored user id and tokens are cleared.
     */
    void logout();
}
