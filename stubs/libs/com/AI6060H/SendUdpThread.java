/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (UDP sender thread): once started it
 * sends the SSID and password until setExitProcess(true). The robot stand-in is reached through the
 * broadcast address, so the phone's IP is not needed.
 */
package com.AI6060H;

import standin.provision.ProvisionSender;

public class SendUdpThread extends ProvisionSender {

    public SendUdpThread(String ssid, String password, int ip) {
        super(ssid, password, 0, 200, null);
    }

    public void setExitProcess(boolean exit) {
        if (exit) {
            cancel();
        }
    }
}
