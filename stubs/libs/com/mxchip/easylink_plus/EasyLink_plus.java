/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (EasyLink plus): transmits the SSID
 * and password until stopTransmitting. The robot stand-in takes only "ssid\npassword", so the user
 * info is not sent.
 */
package com.mxchip.easylink_plus;

import java.nio.charset.StandardCharsets;

import standin.provision.ProvisionSender;

public class EasyLink_plus {
    private static EasyLink_plus instance;
    private ProvisionSender sender;

    public static synchronized EasyLink_plus getInstence() {
        if (instance == null) {
            instance = new EasyLink_plus();
        }
        return instance;
    }

    // One short datagram fits any MTU, so small-MTU mode changes nothing here.
    public void setSmallMtu(boolean smallMtu) {
    }

    public synchronized void transmitSettings(byte[] ssid, byte[] password, byte[] userInfo) {
        stopTransmitting();
        sender = new ProvisionSender(new String(ssid, StandardCharsets.UTF_8),
                new String(password, StandardCharsets.UTF_8), 0, 200, null);
        sender.start();
    }

    public synchronized void stopTransmitting() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
