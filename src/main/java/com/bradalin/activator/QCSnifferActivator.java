/*
 * Starts the Sniffer instance with SSID and password from a runnable posted to the main looper,
 * and stops it after the base class stop.
 */
package com.bradalin.activator;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.cloudservice.ACDeviceActivator;
import com.wukoon.api.Sniffer;

public class QCSnifferActivator extends ACDeviceActivator {
    private Sniffer sniffer;

    @Override
    public void startSmartConfig(final String ssid, final String password, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sniffer = Sniffer.getInstance();
                sniffer.startSniffer(ssid, password);
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // The sniffer is assigned only when the posted runnable runs, so a stop that arrives
        // earlier does nothing beyond the base class stop.
        if (sniffer != null) {
            sniffer.stopSniffer();
        }
    }
}
