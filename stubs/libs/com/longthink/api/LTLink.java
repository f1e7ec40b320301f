/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (link): startGuidance reads the
 * network the phone is on; startLink sends that SSID (unless one is given) and the password until
 * stopLink.
 */
package com.longthink.api;

import android.content.Context;
import android.net.wifi.WifiManager;

import standin.provision.ProvisionSender;

public class LTLink {
    private static LTLink instance;
    private String phoneSsid;
    private ProvisionSender sender;

    public static synchronized LTLink getInstance() {
        if (instance == null) {
            instance = new LTLink();
        }
        return instance;
    }

    public synchronized void startGuidance(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        phoneSsid = ssid;
    }

    public synchronized void startLink(String ssid, String password, String extra, Context context) {
        stopLink();
        sender = new ProvisionSender(ssid != null ? ssid : phoneSsid, password, 0, 200, null);
        sender.start();
    }

    public synchronized void stopLink() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
