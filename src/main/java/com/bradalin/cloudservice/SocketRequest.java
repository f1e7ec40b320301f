/*
 * Builds a client request for the socket channel: a header map with the message name, protocol
 * version, major domain, content type and sequence id, plus a payload, serialized to JSON by Gson.
 * The callback is transient, so Gson leaves it out of the JSON and it stays on the client for
 * matching the reply.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACSignature;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端发送给服务端消息
 */
class SocketRequest {

    private static final String VERSION = "1.2.0";
    static final int INVALID_SEQUENCE = -1;
    static final int INIT_SEQUENCE = 0;

    private Map<String, Object> header;
    private Object payload;
    private transient BaseCallback callback;

    SocketRequest(String name) {
        header = new HashMap<>();
        header.put("X-Zc-Msg-Name", name);
        header.put("X-Zc-Version", VERSION);
        // AC.majorDomain is read once, when the request is constructed.
        header.put("X-Zc-Major-Domain", AC.majorDomain);
        header.put("Content-Type", "text/json");
        // New requests carry sequence -1 until setSeqId assigns a real one.
        setSeqId(INVALID_SEQUENCE);
    }

    void setSeqId(int seqId) {
        header.put("X-Zc-Seq-Id", seqId);
    }

    void setSubDomain(String subDomain) {
        header.put("X-Zc-Sub-Domain", subDomain);
    }

    /**
     * Adds the user id and the signature's timestamp, timeout, nonce and signature value as
     * headers; calling it again overwrites them.
     */
    void setSignature(long userId, ACSignature signature) {
        header.put("X-Zc-User-Id", userId);
        header.put("X-Zc-Timestamp", signature.getTimestamp());
        header.put("X-Zc-Timeout", signature.getTimeout());
        header.put("X-Zc-Nonce", signature.getNonce());
        header.put("X-Zc-User-Signature", signature.getSignature());
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    BaseCallback getCallback() {
        return callback;
    }

    String toJson() {
        // Serializes this object's header and payload fields, so header keys become JSON object
        // keys.
        return new Gson().toJson(this);
    }
}
