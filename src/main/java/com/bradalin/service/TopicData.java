/*
 * Carries one inbound deviceData or customData frame: a type, a string key and a JSON value, plus
 * a transient subDomain set by the copy constructor or the setter. parseTopic turns the frame back
 * into the Topic it was published on.
 */
package com.bradalin.service;

import com.google.gson.JsonElement;

public class TopicData {
    public static final String FRAME_DEVICE = "deviceData";
    public static final String FRAME_CUSTOM = "customData";

    private String type;
    private String key;
    private JsonElement value;
    private transient String subDomain;

    protected TopicData(TopicData topicData, String subDomain) {
        this.type = topicData.type;
        this.key = topicData.key;
        this.value = topicData.value;
        this.subDomain = subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value.toString();
    }

    @Override
    public String toString() {
        return "TopicData{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value=" + value +
                '}';
    }

    /**
     * Device types rebuild a DeviceTopic from the key parsed as a long, so type "zc-status" with
     * key "42" equals DeviceTopic.status(subDomain, 42). A non-numeric key throws
     * NumberFormatException, and any other zc- type, CLASS included, is rejected by customTopic.
     */
    public Topic parseTopic() {
        String _key = getKey();
        switch (getType()) {
            case Topic.PROPERTY:
                return DeviceTopic.property(subDomain, Long.valueOf(_key));
            case Topic.STATUS:
                return DeviceTopic.status(subDomain, Long.valueOf(_key));
            case Topic.WARNING:
                return DeviceTopic.warning(subDomain, Long.valueOf(_key));
            default:
                return Topic.customTopic(subDomain, type, _key);
        }
    }
}
