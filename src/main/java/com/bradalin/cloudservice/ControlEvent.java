/*
 * Records a device control command as an analytics event for its owner, with the message code and
 * the content as lowercase hex, so bytes 0x01 0xAB become "01ab".
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceMsg;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;

/**
 * 控制类指令统计
 */
class ControlEvent extends ACEvent {

    // 指令通道类型
    public static final String LOCAL = "LAN";         // 局域网内设备
    public static final String CLOUD = "cloud";       // 通过云端发送的指令

    ControlEvent(String ownerUserId, String subDomain, String deviceId, ACDeviceMsg acDeviceMsg) {
        super("apm_app_device_control", ownerUserId, null);
        try {
            this.subDomain = subDomain;
            this.physicalDeviceId = deviceId;
            data.put("msg_code", acDeviceMsg.getCode());
            data.put("value", new String(Hex.encodeHex(acDeviceMsg.getContent())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
