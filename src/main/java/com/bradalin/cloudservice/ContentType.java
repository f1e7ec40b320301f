/*
 * Content-Type header name and two body type values used with it.
 */
package com.bradalin.cloudservice;

/**
 * 内容类型
 */
public class ContentType {
    public static final String TAG = "Content-Type";
    public static final String JSON = "text/json";
    public static final String OBJECT = "application/x-zc-object";
}
