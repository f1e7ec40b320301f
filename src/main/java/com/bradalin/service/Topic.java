/*
 * Identifies a subscription topic by subDomain, type and a JSON key, with equality and hashing
 * over all three. Types starting with zc-, in any letter case, are reserved for the built-in
 * kinds, and customTopic refuses them. subDomain is transient, so Gson leaves it out when a topic
 * is serialized.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Objects;

public class Topic {
    public static final String STATUS = "zc-status";
    public static final String PROPERTY = "zc-property";
    public static final String WARNING = "zc-warning";
    public static final String CLASS = "zc-class";
    private static final String PREFIX = "zc-";

    public final transient String subDomain;
    private final String type;
    private final JsonElement key;

    Topic(String subDomain, String type, JsonElement key) {
        this.subDomain = subDomain;
        this.type = type;
        this.key = key;
    }

    Topic(String subDomain, String type, String key) {
        // String keys become JSON string primitives, so a key built here never equals a numeric
        // JSON key with the same digits.
        this(subDomain, type, new Gson().toJsonTree(key));
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a DeviceTopic never equals a plain Topic with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Topic topic = (Topic) o;

        if (!Objects.equals(subDomain, topic.subDomain)) return false;
        if (!type.equals(topic.type)) return false;
        return key.equals(topic.key);

    }

    @Override
    public int hashCode() {
        int result = subDomain != null ? subDomain.hashCode() : 0;
        result = 31 * result + type.hashCode();
        result = 31 * result + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key=" + key +
                '}';
    }

    public static Topic customTopic(String subDomain, String type, String key) {
        if (isPreserved(type))
            throw new IllegalArgumentException("Type \"" + type + "\" preserved for internal use");
        return new Topic(subDomain, type, key);
    }

    public static boolean isPreserved(String type) {
        // The check ignores case, so "ZC-Foo" is reserved; a null type throws
        // NullPointerException.
        return type.toLowerCase().startsWith(PREFIX);
    }
}
