/*
 * Declares the device data service. Callers register receivers for property reports, warnings and
 * online-status changes, and separately subscribe or unsubscribe per device, named by physical id
 * plus sub-domain id. The unSubscribeAll and disableAll methods take no callback. The fetch
 * methods instead deliver one current property, one warning status, or a history list filtered by
 * QueryOption through a PayloadCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACDeviceDataMgr {

    void registerPropertyReceiver(PropertyReceiver receiver);
    void registerWarningReceiver(WarningReceiver receiver);
    void registerOnlineStatusListener(OnlineStatusListener listener);
    void unregisterPropertyReceiver(PropertyReceiver receiver);
    void unregisterWarningReceiver(WarningReceiver receiver);
    void unregisterOnlineStatusListener(OnlineStatusListener listener);
    void subscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void subscribeWarning(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void subscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void unSubscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void unSubscribeWarning(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void unSubscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void unSubscribeAllProperty();
    void unSubscribeAllWarning();
    void unSubscribeAllOnlineStatus();
    /**
     * Turns on faster reporting for one device at the given interval. disableDeviceFastReport
     * turns it off per device, and disableAllDeviceFastReport turns it off for all devices at
     * once.
     */
    void enableDeviceFastReport(String physicalDeviceId, long subDomainId, int interval, VoidCallback callback);
    void disableDeviceFastReport(String physicalDeviceId, long subDomainId, VoidCallback callback);
    void disableAllDeviceFastReport();
    void fetchCurrentProperty(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback);
    void fetchWarningStatus(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback);
    void fetchHistoryProperty(String physicalDeviceId, long subDomainId, QueryOption queryOption, PayloadCallback<List<String>> callback);

    /**
     * Each receiver callback carries the device's physical id and sub-domain id, so one registered
     * receiver can serve several devices.
     */
    interface PropertyReceiver {
        void onPropertyReceive(String physicalDeviceId, long subDomainId, String property);
    }

    interface WarningReceiver {
        void onWarningReceive(String physicalDeviceId, long subDomainId, String warning);
    }

    interface OnlineStatusListener {
        void onStatusChanged(String physicalDeviceId, long subDomainId, boolean isOnline);
    }
}
