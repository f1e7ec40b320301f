/*
 * Sends over-the-air update requests (check, confirm and media-done) through the inherited
 * sendReq, after checking the inputs and that the account is logged in. checkUpdate builds its
 * message from an ACOTACheckInfo and turns the reply into an ACOTAUpgradeInfo with a list of
 * ACOTAFileInfo. It tracks a "check" OTAEvent both on error and on success. confirmUpdate pairs
 * its callback with a "confirm" OTAEvent inside a VoidEventCallback. otaMediaDone reports straight
 * to the caller's callback with no event.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAFileInfo;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ACOTAManager extends ACBaseManager implements ACOTAMgr {

    public ACOTAManager() {
        super("zc-ota", 1, true);
    }

    @Override
    public void checkUpdate(String path, final ACOTACheckInfo checkInfo, final PayloadCallback<ACOTAUpgradeInfo> callback) {
        // Every error routed through this wrapper first records a check event that carries the
        // caller's version and no target version. Both local validation failures and failures
        // passed in by sendReq are tracked this way.
        BaseCallback baseCallback = new BaseCallback() {
            @Override
            public void error(ACException exception) {
                AC.sEventManager.track(new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), checkInfo.getVersion(), null));
                callback.error(exception);
            }
        };
        // An empty path is rejected before the login check. A null path throws
        // NullPointerException here instead of reaching the callback.
        if (path.length() <= 0) {
            baseCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            baseCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(path);
        sendMsg.setName("checkUpdate");
        // A deviceId of 0 counts as unset and is left out. physicalDeviceId and version are left
        // out when null. otaType, channel and batch are sent every time.
        if (checkInfo.getDeviceId() != 0) sendMsg.put("deviceId", checkInfo.getDeviceId());
        if (checkInfo.getPhysicalDeviceId() != null) sendMsg.put("physicalDeviceId", checkInfo.getPhysicalDeviceId());
        if (checkInfo.getVersion() != null)  sendMsg.put("version", checkInfo.getVersion());
        sendMsg.put("otaType", checkInfo.getOtaType());
        sendMsg.put("channel", checkInfo.getChannel());
        sendMsg.put("batch", checkInfo.getBatch());
        sendReq(sendMsg, baseCallback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // An "update" of 0 still reports success, with an info object that says no update
                // exists. The check event then records the caller's version and no target.
                if (resp.getInt("update") == 0) { // no new version available
                    AC.sEventManager.track(new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), checkInfo.getVersion(), null));
                    callback.success(new ACOTAUpgradeInfo(false, "you have not OTA update"));
                    return;
                }
                String currentVersion = resp.getString("currentVersion");
                String targetVersion = resp.getString("targetVersion");
                int status = resp.getInt("status");
                int otaMode = resp.getInt("otaMode");
                String upgradeLog = resp.getString("upgradeLog");
                @SuppressWarnings("unchecked")
                List<ACObject> objectsFiles = (List<ACObject>) resp.get("files");
                List<ACOTAFileInfo> files = new ArrayList<>();
                if (objectsFiles != null) {
                    for (ACObject acObject: objectsFiles) {
                        String name = acObject.getString("name");
                        String downloadUrl = acObject.getString("downloadUrl");
                        int type = acObject.getInt("type");
                        int checksum = acObject.getInt("checksum");
                        files.add(new ACOTAFileInfo(name, type, checksum, downloadUrl));
                    }
                }
                // Unlike the error and no-update paths, this event records the versions the server
                // reported rather than the caller's version.
                AC.sEventManager.track(new OTAEvent(OTAEvent.CHECK, checkInfo.getPhysicalDeviceId(), checkInfo.getDeviceId(), currentVersion, targetVersion));
                callback.success(new ACOTAUpgradeInfo(currentVersion, targetVersion, otaMode, upgradeLog, status, files));
            }
        });
    }

    @Override
    public void confirmUpdate(String path, long deviceId, String packageName, int packageType, VoidCallback callback) {
        // The event is built before validation, so the invalid-parameter, no-login and request
        // outcomes all share it. packageName is recorded as the target version, and there is no
        // physical id.
        VoidEventCallback eventCallback = new VoidEventCallback(new OTAEvent(OTAEvent.CONFIRM, null, deviceId, null, packageName), callback);
        // All three inputs must be non-empty or positive. For example, deviceId 0 gives
        // INVALID_PARAMETERS without checking login.
        if (packageName.length() > 0 && path.length() > 0 && deviceId > 0) {
            if (!AC.accountMgr().isLogin()) {
                eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
                return;
            }
            final ACMsg sendMsg = ACMsg.getACMsg(path);
            sendMsg.setName("confirmUpdate");
            sendMsg.put("deviceId", deviceId);
            // The package name travels under the "targetVersion" key, and packageType travels
            // under "otaType".
            sendMsg.put("targetVersion", packageName);
            sendMsg.put("otaType", packageType);
            sendReq(sendMsg, eventCallback);
        } else {
            eventCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    @Override
    public void otaMediaDone(String path, String physicalDeviceId, String currentVersion,
                                  String targetVersion, VoidCallback callback) {
        // Only targetVersion, path and physicalDeviceId are checked. currentVersion is sent as
        // given.
        if (targetVersion.length() > 0 && path.length() > 0 && physicalDeviceId.length() > 0) {
            if (!AC.accountMgr().isLogin()) {
                callback.error(new ACException(ACException.NO_LOGIN, "no login"));
                return;
            }
            final ACMsg sendMsg = ACMsg.getACMsg(path);
            sendMsg.setName("otaMediaDone");
            sendMsg.put("physicalDeviceId", physicalDeviceId);
            sendMsg.put("currentVersion", currentVersion);
            // The OTA type is fixed at 1 here, whatever kind of package was installed.
            sendMsg.put("otaType", 1);
            sendMsg.put("targetVersion", targetVersion);
            sendReq(sendMsg, callback);
        } else {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    /**
     * Analytics event named "apm_app_device_ota" whose phase is CHECK or CONFIRM. It fills the
     * physicalDeviceId, deviceId and data members inherited from ACEvent.
     */
    private class OTAEvent extends ACEvent {
        private static final String CHECK = "check";
        private static final String CONFIRM = "confirm";

        private OTAEvent(String phase, String physicalDeviceId, long deviceId, String currentVersion, String targetVersion) {
            super("apm_app_device_ota", phase, null);
            try {
                this.physicalDeviceId = physicalDeviceId;
                // deviceId is set only when positive, so a 0 from the caller keeps the ACEvent
                // default. A null version leaves its origin_version or dest_version key out of
                // data.
                if (deviceId > 0) this.deviceId = deviceId;
                if (currentVersion != null) data.put("origin_version", currentVersion);
                if (targetVersion != null) data.put("dest_version", targetVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
