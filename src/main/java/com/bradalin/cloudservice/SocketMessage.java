/*
 * Holds a message sent by the server as a header map and a JSON payload. It offers accessors for
 * the message name, the sequence id and the sub-domain, and for parsing the payload as an error.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端下发给客户端消息
 */
class SocketMessage {
    private Map<String, Object> header;
    private JsonElement payload;

    SocketMessage() {
        header = new HashMap<>();
    }

    String getName() {
        // A missing name header throws NullPointerException.
        return header.get("X-Zc-Msg-Name").toString();
    }

    int getSeqId() {
        Object object = header.get("X-Zc-Seq-Id");
        // The sequence id may arrive as any of these number types, so a parsed 7.0 becomes 7; a
        // missing or non-numeric id gives -1.
        if (object instanceof Integer || object instanceof Long) {
            return ((Number) object).intValue();
        }
        if (object instanceof Double || object instanceof Float) {
            return ((Number) object).intValue();
        }
        return -1;
    }

    String getSubDomain() {
        return header.containsKey("X-Zc-Sub-Domain") ? header.get("X-Zc-Sub-Domain").toString() : null;
    }

    int getErrCode() {
        // Parses the whole payload as a ResponseError on each call, so it only makes sense when
        // the payload is an error body.
        return ResponseError.parse(payload.toString()).errorCode;
    }

    ACException getError() {
        return ResponseError.parse(payload.toString()).getException();
    }

    String getPayload() {
        return payload.toString();
    }
}
