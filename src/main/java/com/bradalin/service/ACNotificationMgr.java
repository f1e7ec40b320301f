/*
 * Deprecated push-notification interface built on Umeng SDK handler types. It covers setup,
 * message and click handlers, the device token, turning notifications off, and alias management
 * with callbacks.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotificationClickHandler;

@Deprecated
public interface ACNotificationMgr {

    /**
     * 该方法必须在Application的onCreate中调用，初始化环境，否则无法使用推送相关的功能
     */
    void init();

    /**
     * Takes the Umeng UHandler type directly, so callers of this method depend on that SDK.
     */
    void setMessageHandler(UHandler handler);

    void setNotificationClickHandler(UmengNotificationClickHandler handler);

    /**
     * 获取设备标识，该标识供调试使用
     */
    String getDeviceToken();

    /**
     * 关闭推送
     */
    void disableNotification();

    /**
     * 为指定用户添加alias，具体参考ACTokenMgr中的alias介绍
     *
     * @param alias
     * @param callback
     */
    void addAlias(Long alias, VoidCallback callback);

    /**
     * 删除指定用户添加alias，具体参考ACTokenMgr中的alias介绍
     *
     * @param alias
     * @param callback
     */
    void removeAlias(Long alias, VoidCallback callback);
}
