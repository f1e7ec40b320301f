/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (device utility): SmartConfigStart
 * sends the SSID and password for timeoutMs, or until SmartConfigStop. It cannot observe a device
 * answering, so it never reports onSmartFound; when the time is up it reports a send time-out
 * (-10) to the listener.
 */
package com.xlwtech.util;

import standin.provision.ProvisionSender;

public class XlwDevice {
    private static XlwDevice instance;
    private volatile XlwDeviceListener listener;
    private ProvisionSender sender;

    public interface XlwDeviceListener {
        void onStatusChange(String mac, int statu);

        boolean onSearchFound(String mac, String ip, String version, String capability, String ext);

        boolean onSmartFound(String mac, String ip, String version, String capability, String ext);

        void onReceive(String mac, byte[] rsp, int errCode);

        void onSendError(String mac, int sn, int errCode);
    }

    public static synchronized XlwDevice getInstance() {
        if (instance == null) {
            instance = new XlwDevice();
        }
        return instance;
    }

    public void SetXlwDeviceListener(XlwDeviceListener listener) {
        this.listener = listener;
    }

    public synchronized void SmartConfigStart(String ssid, String password, int timeoutMs) {
        SmartConfigStop();
        sender = new ProvisionSender(ssid, password, timeoutMs, 200, new Runnable() {
            @Override
            public void run() {
                XlwDeviceListener l = listener;
                if (l != null) {
                    l.onSendError("", 0, -10);
                }
            }
        });
        sender.start();
    }

    public synchronized void SmartConfigStop() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
