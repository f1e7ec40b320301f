/*
 * HTTP header names; each custom header is built from the shared X-Zc- prefix, so ZC_USER_ID is
 * "X-Zc-User-Id" and changing that prefix renames all of them.
 */
package com.bradalin.cloudservice;

/**
 * Http协议头定义
 */
class Header {
    /**
     * Standard header, separate from the X-Zc-Content-Length one below.
     */
    static final String CONTENT_LENGTH = "Content-Length";

    private static final String X_ZC = "X-Zc-";
    static final String ZC_USER_ID = X_ZC + "User-Id";
    static final String ZC_MAJOR_DOMAIN = X_ZC + "Major-Domain";
    static final String ZC_SUB_DOMAIN = X_ZC + "Sub-Domain";
    static final String ZC_API_VERSION = X_ZC + "Version";
    static final String ZC_SEQ_ID = X_ZC + "Seq-Id";
    static final String MSG_ACK = X_ZC + "Ack";
    static final String ZC_CONTENT_LENGTH = X_ZC + "Content-Length";
    static final String ZC_TIMEOUT = X_ZC + "Timeout";
    static final String ZC_MSG_NAME = X_ZC + "Msg-Name";
    static final String ZC_MSG_ATTR = X_ZC + "Msg-Attr";
    static final String ZC_NONCE = X_ZC + "Nonce";
    static final String ZC_TIMESTAMP = X_ZC + "Timestamp";
    static final String ZC_USER_SIGNATURE = X_ZC + "User-Signature";
}
