package com.bradalin.cloudservice;

/**
 * 连接成功或断开的回调
 */
public interface StatusEvent {

    /**
     * 网络连接成功后调用
     */
    void onConnect();

    /**
     * 网络断开后调用
     */
    void onDisconnect();
}
