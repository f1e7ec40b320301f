/*
 * Builds a Topic of type CLASS whose key is the JSON form of a class name, a primary-key map and
 * an operation code. The private instance exists only to give Gson that shape, and the resulting
 * topic carries no subDomain.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Map;

public class ClassTopic {
    private final String className;
    private final Map<String, Object> primaryKey;
    private final int opType;

    private ClassTopic(String className, Map<String, Object> primaryKey, int opType) {
        this.className = className;
        this.primaryKey = Collections.unmodifiableMap(primaryKey);
        this.opType = opType;
    }

    public static Topic format(String className, Map<String, Object> primaryKey, int opType) {
        ClassTopic classTopic = new ClassTopic(className, primaryKey, opType);
        JsonElement key = new Gson().toJsonTree(classTopic);
        return new Topic(null, Topic.CLASS, key);
    }
}
