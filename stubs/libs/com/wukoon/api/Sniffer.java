/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (sniffer config): sends the SSID and
 * password until stopSniffer.
 */
package com.wukoon.api;

import standin.provision.ProvisionSender;

public class Sniffer {
    private static Sniffer instance;
    private ProvisionSender sender;

    public static synchronized Sniffer getInstance() {
        if (instance == null) {
            instance = new Sniffer();
        }
        return instance;
    }

    public synchronized void startSniffer(String ssid, String password) {
        stopSniffer();
        sender = new ProvisionSender(ssid, password, 0, 200, null);
        sender.start();
    }

    public synchronized void stopSniffer() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
