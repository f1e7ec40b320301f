/*
 * Holds one classData frame record: a class name, an operation code and a JSON payload, all
 * exposed read-only.
 */
package com.bradalin.service;

import com.google.gson.JsonElement;

public class ClassData {
    public static final String FRAME_CLASS = "classData";

    private String className;
    private int opType;
    private JsonElement data;

    public String getClassName() {
        return className;
    }

    public int getOpType() {
        return opType;
    }

    /**
     * Returns the payload as JSON text; a missing payload makes this throw NullPointerException.
     */
    public String getData() {
        return data.toString();
    }

    @Override
    public String toString() {
        return "ClassData{" +
                "className='" + className + '\'' +
                ", opType=" + opType +
                ", data=" + data +
                '}';
    }
}
