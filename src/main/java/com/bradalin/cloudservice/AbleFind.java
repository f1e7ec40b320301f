/*
 * Finds devices on the local network by broadcasting a discovery message while listening for
 * replies. execute starts a ListenTask and a BroadcastTask, each on its own thread, with the same
 * timer, interval and callback. Each datagram the listener parses comes back to onReceive, which
 * decodes code 31 replies into ACDeviceFind objects and forwards those from an accepted domain to
 * the receiver. cancel stops both tasks.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.Receiver;
import com.bradalin.utils.LocalUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * 通过UDP广播获取在线设备信息
 */
public class AbleFind implements Receiver<LocalMessage> {

    private final ListenTask listenTask;
    private final BroadcastTask broadcastTask;
    protected final Receiver<ACDeviceFind> receiver;

    public AbleFind(int timer, int interval, Receiver<ACDeviceFind> listener) {
        listenTask = new ListenTask(timer, interval, this);
        // Eight big-endian bytes of majorDomainId shifted left 16 bits: the id fills the first six
        // bytes and the last two are zero, so id 1 gives 00 00 00 00 00 01 00 00.
        byte[] payload = ByteBuffer.allocate(8).putLong(AC.majorDomainId << 16).array();
        LocalMessage find = new LocalMessage(30, payload);
        broadcastTask = new BroadcastTask(timer, interval, find);
        receiver = listener;
    }

    /**
     * Reply layout: a 4-byte IPv4 address first. Version 1 then has a 16-byte name, a 6-byte
     * domain and a 2-byte id. Other versions put the domain and id first, versions above 4 add
     * type, state and two ignored bytes, and all remaining bytes form the name.
     */
    static ACDeviceFind parseFindDevice(byte[] payload, byte version) {
        ByteBuffer buf = ByteBuffer.wrap(payload);
        byte[] ipBytes = LocalUtils.iterateBytes(buf, 4);
        // Stays empty if the address bytes cannot be turned into an address.
        String ip = "";
        try {
            ip = InetAddress.getByAddress(ipBytes).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        byte[] domainBytes;
        byte[] physicalDeviceIdBytes;
        byte[] deviceNameArr;
        String deviceName;
        byte deviceType = 0;
        // Defaults kept for versions that carry no type or state: type 0, state -1.
        byte deviceState = -1;
        if (version == 1) {
            deviceName = new String(LocalUtils.iterateBytes(buf, 16));
            domainBytes = LocalUtils.iterateBytes(buf, 6);
            physicalDeviceIdBytes = LocalUtils.iterateBytes(buf, 2);
        } else {
            domainBytes = LocalUtils.iterateBytes(buf, 6);
            physicalDeviceIdBytes = LocalUtils.iterateBytes(buf, 2);
            if (version > 4) { // 版本大于4时包含设备类型和状态字段
                deviceType = buf.get();
                deviceState = buf.get();
                buf.get();
                buf.get();
            }
            deviceNameArr = LocalUtils.iterateBytes(buf, buf.remaining());
            deviceName = new String(deviceNameArr);
        }
        long domainId = LocalUtils.parseLong(domainBytes);
        long physicalDeviceId = LocalUtils.parseLong(physicalDeviceIdBytes);
        // A reply from another domain yields null, which onReceive drops.
        return AbleFind.isValid(domainId) ? new ACDeviceFind(physicalDeviceId, ip, deviceName, deviceType, deviceState) : null;
    }

    static boolean isValid(long domainId) {
        // Domain 0 is accepted as well as this app's own major domain.
        return (domainId == 0L) || (domainId == AC.majorDomainId);
    }

    public void execute(VoidCallback callback) {
        listenTask.execute(callback);
        broadcastTask.execute(callback);
    }

    @Override
    public void onReceive(LocalMessage found) {
        if (found.msgCode == 31) {
            ACDeviceFind acDeviceFind = parseFindDevice(found.payload, found.version);
            if (acDeviceFind != null) {
                if (receiver != null) {
                    receiver.onReceive(acDeviceFind);
                }
            }
        }
    }

    public void cancel() {
        listenTask.cancel();
        broadcastTask.cancel();
    }
}
