/*
 * Sends device requests through the inherited sendReq: activation, and a device-information lookup
 * that turns the reply's string fields into an ACDevice. Each call builds an ACMsg for the
 * caller's subDomain, names it, fills in fields and passes it to sendReq with the caller's
 * callback. Only the lookup requires a logged-in account; activation is sent without that check.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

public class ACDeviceManager extends ACBaseManager implements ACDeviceMgr {

    public ACDeviceManager() {
        super("zc-warehouse", 1, false);
    }

    @Override
    public void activateDevice(String subDomain, ACDeviceActive deviceActive, final VoidCallback callback) {
        ACMsg msg = ACMsg.getACMsg(subDomain);
        msg.setName("activateDevice");
        msg.put("physicalDeviceId", deviceActive.getPhysicalDeviceId());
        msg.put("devVersion", deviceActive.getDeviceVersion());
        // Optional fields are added only when non-null, so a missing MAC, module version or
        // coordinate is left out of the message instead of being sent as a null value.
        if (deviceActive.getMac() != null) {
            msg.put("mac", deviceActive.getMac());
        }
        if (deviceActive.getModuleVersion() != null) {
            msg.put("modVersion", deviceActive.getModuleVersion());
        }
        if (deviceActive.getLatitude() != null) {
            msg.put("latitude", deviceActive.getLatitude());
        }
        if (deviceActive.getLongitude() != null) {
            msg.put("longitude", deviceActive.getLongitude());
        }
        sendReq(msg, callback);
    }

    @Override
    public void getDeviceInfo(String subDomain, String physicalDeviceId, final PayloadCallback<ACDevice> callback) {
        // Checked before any message is built, so without a login the callback gets a NO_LOGIN
        // error and no request is sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg(subDomain);
        msg.setName("getDeviceInfo");
        msg.put("physicalDeviceId", physicalDeviceId);
        // The listener reads eight string fields from the reply and passes them to the ACDevice
        // constructor in its parameter order.
        sendReq(msg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                String ipAddr = acMsg.getString("ipAddr");
                String devVersion = acMsg.getString("devVersion");
                String modVersion = acMsg.getString("modVersion");
                String activeTime = acMsg.getString("activeTime");
                String lastOnlineTime = acMsg.getString("lastOnlineTime");
                String country = acMsg.getString("country");
                String province = acMsg.getString("province");
                String city = acMsg.getString("city");
                callback.success(new ACDevice(ipAddr, devVersion, modVersion, activeTime, lastOnlineTime, country, province, city));
            }
        });
    }

}
