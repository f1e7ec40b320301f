/*
 * Extends broadcast discovery to handle two kinds of reply. Replies of version 4 or lower with
 * code 27 are parsed here and reported at once with address 0.0.0.0. Replies of version 5 and
 * above with code 31 are parsed as in AbleFind. The device is then queried directly with a code 3
 * message and is reported only if that answer shows the connected state with its connected flag
 * set.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.Receiver;
import com.bradalin.utils.LocalUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 通过UDP广播获取在线设备信息
 */
public class AbleLinkingFind extends AbleFind {

    /**
     * Status value that, together with a connected flag of 1, lets a device be reported.
     */
    private static final int PCT_STATE_CONNECT_CLOUD = 6;
    private int portOffset = 0;

    public AbleLinkingFind(int timer, int interval, Receiver<ACDeviceFind> listener) {
        super(timer, interval, listener);
    }

    @Override
    public void onReceive(LocalMessage localMessage) {
        if (localMessage.version <= 4 && localMessage.msgCode == 27) {
            ACDeviceFind device = parseLinkDevice(localMessage);
            if (device == null) return; // 域名不匹配

            if (receiver != null) {
                receiver.onReceive(device);
            }
        } else if (localMessage.version > 4 && localMessage.msgCode == 31) { // 查找设备
            final ACDeviceFind localDevice = parseFindDevice(localMessage.payload, localMessage.version);
            if (localDevice == null) return;

            // 获取设备云连接状态
            LocalMessage message = new LocalMessage(3, null);
            // The offset runs 1, 2, ... 11 and then resets to 0, so 6691 + offset takes twelve
            // values, 6691 to 6702, over successive queries.
            int offset = portOffset > 10 ? 0 : portOffset + 1;
            portOffset = offset;
            AC.deviceLocalManager.sendDeviceByUdp(localDevice.getIp(), message, null, 2000, 6691 + offset, new PayloadCallback<LocalMessage>() {
                @Override
                public void success(LocalMessage m) {
                    try {
                        ByteBuffer rb = ByteBuffer.wrap(m.payload);
                        rb.get();
                        // Reply layout: one ignored byte, an unsigned status, a connected flag,
                        // three ignored bytes, then the rest. A reply too short for this throws
                        // BufferUnderflowException and the device is not reported.
                        int status = rb.get() & 0xFF;
                        boolean isConnected = rb.get() == 1;
                        LocalUtils.iterateBytes(rb, 3);
                        new String(LocalUtils.iterateBytes(rb, rb.remaining()));

                        if (status == PCT_STATE_CONNECT_CLOUD) {
                            if (receiver != null && isConnected) {
                                receiver.onReceive(localDevice);
                            }
                        }
                    } catch (BufferUnderflowException ignore) {

                    }
                }

                @Override
                public void error(ACException e) {

                }
            });
        }
    }

    /**
     * Link reply layout: 6-byte domain, 2-byte id, then a name of 16 bytes for version 1 or all
     * remaining bytes otherwise; a device from another domain gives null.
     */
    private static ACDeviceFind parseLinkDevice(LocalMessage message) {
        ByteBuffer rb = ByteBuffer.wrap(message.payload);
        byte[] domainBytes = LocalUtils.iterateBytes(rb, 6);
        long domainId = LocalUtils.parseLong(domainBytes);
        byte[] physicalDeviceIdBytes = LocalUtils.iterateBytes(rb, 2);
        long physicalDeviceId = LocalUtils.parseLong(physicalDeviceIdBytes);

        int nameLength;
        if (message.version == 1) {
            nameLength = 16;
        } else {
            nameLength = rb.remaining();
        }
        String deviceName = new String(LocalUtils.iterateBytes(rb, nameLength));
        return AbleLinkingFind.isValid(domainId) ? new ACDeviceFind(physicalDeviceId, "0.0.0.0", deviceName) : null;
    }
}
