/*
 * Declares firmware update calls that each take a path and report through a callback: checking for
 * an update, confirming one for a device, and reporting a finished media update.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

public interface ACOTAMgr {

    void checkUpdate(String path, ACOTACheckInfo checkInfo, PayloadCallback<ACOTAUpgradeInfo> callback);

    void confirmUpdate(String path, long deviceId, String packageName, int packageType, VoidCallback callback);

    void otaMediaDone(String path, String physicalDeviceId, String currentVersion, String targetVersion,
                      VoidCallback callback);
}
