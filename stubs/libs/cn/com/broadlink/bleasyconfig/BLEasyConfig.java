/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (easy config): start sends the SSID
 * and password for timeout ms, or until stop.
 */
package cn.com.broadlink.bleasyconfig;

import android.content.Context;

import standin.provision.ProvisionSender;

public class BLEasyConfig {
    private ProvisionSender sender;

    public synchronized void start(String ssid, String password, int timeout, Context context) {
        stop();
        sender = new ProvisionSender(ssid, password, timeout, 200, null);
        sender.start();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
