package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cloud message: a name, a payload, a sending context and ACObject fields such as errorCode.
 */
public class ACMsg extends ACObject {
    public static final String MSG_NAME_HEADER = "x-zc-msg-name";
    public static final String OBJECT_PAYLOAD = "application/x-zc-object";
    public static final String STREAM_PAYLOAD = "application/octet-stream";
    public static final String JSON_PAYLOAD = "text/json";
    public static final String ACK_MSG = "x-zc-ack";
    public static final String ERR_MSG = "x-zc-err";

    /**
     * message name
     */
    private String name;

    /**
     * payload type
     */
    private String payloadFormat;

    /**
     * payload resource
     */
    private byte[] payload;

    /**
     * stream payload resource
     */
    private InputStream streamPayload;

    /**
     * payload size
     */
    private int payloadSize;

    /**
     * The context of message sending
     */
    private ACContext context;

    public ACMsg() {
    }

    /**
     * 获取名称
     *
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置名称
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取负荷类型
     *
     * @return
     */
    public String getPayloadFormat() {
        return this.payloadFormat;
    }

    /**
     * 获取负荷
     *
     * @return
     */
    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * 获取负荷大小
     *
     * @return
     */
    public int getPayloadSize() {
        return this.payloadSize;
    }

    /**
     * 设置负荷
     *
     * @param payload
     * @param payloadFormat
     */
    public void setPayload(byte[] payload, String payloadFormat) {
        this.payloadFormat = payloadFormat;
        this.payload = payload;
        // A null payload throws here; use setStreamPayload when the data is a stream.
        this.payloadSize = payload.length;
    }

    /**
     * get stream payload
     *
     * @return
     */
    public InputStream getStreamPayload() {
        // A byte payload takes priority; each call returns a new stream over it.
        return payload==null?streamPayload:new ByteArrayInputStream(payload);
    }

    /**
     * close Stream payload
     *
     * @throws IOException
     */
    public void closeStreamPayload() throws IOException {
        // Throws when only a byte payload was set, because streamPayload is then null.
        this.streamPayload.close();
    }

    /**
     * set stream payload
     *
     * @param payload
     * @param size
     */
    public void setStreamPayload(InputStream payload, int size) {
        // A size of 0 is accepted; only negative sizes are rejected.
        if (size < 0)
            throw new IllegalArgumentException("size must be larger than 0");
        this.payloadFormat = STREAM_PAYLOAD;
        this.streamPayload = payload;
        this.payloadSize = size;
    }

    /**
     * @return whether this message is anything other than an ack
     */
    public boolean isErr() {
        // Case-insensitive match against ACK_MSG; a null name throws.
        return !name.toLowerCase().equals(ACK_MSG);
    }

    /**
     * get message error code
     *
     * @return
     */
    public Integer getErrCode() {
        // Throws when errorCode is missing, because unboxing the null fails.
        return ((Number) get("errorCode")).intValue();
    }

    /**
     * get message error message
     *
     * @return
     */
    public String getErrMsg() {
        return (String) get("error");
    }

    /**
     * get message error description
     *
     * @return
     */
    public String getErrDesc() {
        return (String) get("description");
    }

    /**
     * @return of message
     */
    public ACContext getContext() {
        return context;
    }

    /**
     * @param context of message
     */
    public void setContext(ACContext context) {
        this.context = context;
    }

    /**
     * @param destination of message
     */
    public void setContext(String destination) {
        // The user id is read from preferences; this overload passes no default, unlike getACMsg,
        // which uses 0.
        this.setContext(new ACContext(AC.majorDomain,
                destination,
                PreferencesUtils.getLong(AC.context, "galbetia_private_userId")));
    }

    /**
     * @param destination of message
     * @return ACMsg
     */
    public static ACMsg getACMsg(String destination) {
        ACContext acContext = new ACContext(AC.majorDomain,
                destination,
                PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
        ACMsg acMsg = new ACMsg();
        acMsg.setContext(acContext);
        return acMsg;
    }
}
