/*
 * Contract for push subscriptions: watch or unwatch ACPushTable entries, register a receiver for
 * ACPushReceive rows, and report status events. Connect and watch calls answer through
 * VoidCallbacks.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.StatusEvent;
import com.bradalin.cloudservice.VoidCallback;

public interface ACPushMgr {

    void connect(VoidCallback callback);

    void watch(ACPushTable pushTable, VoidCallback callback);

    void unwatch(ACPushTable pushTable, VoidCallback callback);

    void unwatchAll();

    void onReceive(PayloadCallback<ACPushReceive> callback);

    void disconnect();

    void dispatchStatusEvent(StatusEvent event);
}
