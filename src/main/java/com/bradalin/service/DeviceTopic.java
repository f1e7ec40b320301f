/*
 * Creates STATUS, PROPERTY and WARNING topics for one device id under a required subDomain; a null
 * subDomain throws IllegalArgumentException.
 */
package com.bradalin.service;

public class DeviceTopic extends Topic {

    private DeviceTopic(String subDomain, String type, String key) {
        super(subDomain, type, key);
    }

    private static DeviceTopic deviceTopic(String subDomain, String type, long rid) {
        if (subDomain == null) throw new IllegalArgumentException("DeviceTopic requires subDomain");
        // The id becomes its decimal text, stored as a JSON string key, so rid 42 gives key "42";
        // TopicData.parseTopic parses it back with Long.valueOf.
        return new DeviceTopic(subDomain, type, String.valueOf(rid));
    }

    public static DeviceTopic status(String subDomain, long rid) {
        return deviceTopic(subDomain, STATUS, rid);
    }

    public static DeviceTopic property(String subDomain, long rid) {
        return deviceTopic(subDomain, PROPERTY, rid);
    }

    public static DeviceTopic warning(String subDomain, long rid) {
        return deviceTopic(subDomain, WARNING, rid);
    }
}
