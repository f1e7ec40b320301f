/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (esptouch): executeForResults sends
 * the SSID and password and blocks until interrupt() or its time is up. It cannot observe a device
 * answering, so it returns no results.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import standin.provision.ProvisionSender;

public class EsptouchTask {
    private static final long TASK_TIME_MS = 60000;
    private final ProvisionSender sender;

    public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, Context context) {
        sender = new ProvisionSender(ssid, password, TASK_TIME_MS, 200, null);
    }

    /**
     * Returns nothing here; Espressif's returns a result list.
     */
    public void executeForResults(int expectTaskResultCount) {
        sender.start();
        try {
            sender.join();
        } catch (InterruptedException e) {
            sender.cancel();
        }
    }

    public void interrupt() {
        sender.cancel();
    }
}
