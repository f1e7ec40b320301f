/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (EasyLink): sends the SSID and
 * password until stopEasyLink. It cannot observe the device's answer, so onFTCfinished is never
 * called.
 */
package com.mxchip.easylink;

import android.content.Context;

import standin.provision.ProvisionSender;

public class EasyLinkAPI {
    private ProvisionSender sender;

    public EasyLinkAPI(Context context) {
    }

    public synchronized void startFTC(String ssid, String password, FTCListener listener) {
        stopEasyLink();
        sender = new ProvisionSender(ssid, password, 0, 200, null);
        sender.start();
    }

    public synchronized void stopEasyLink() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
