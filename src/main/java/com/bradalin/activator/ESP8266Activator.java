/*
 * Runs an Esptouch task on a new background thread with the SSID, the current access point's BSSID
 * and the password, and interrupts that task on stop after the base class stop.
 */
package com.bradalin.activator;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.NetworkUtils;
import com.espressif.iot.esptouch.EsptouchTask;

public class ESP8266Activator extends ACDeviceActivator {
    private EsptouchTask mEsptouchTask;

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mEsptouchTask = new EsptouchTask(ssid, NetworkUtils.getBSSID(AC.context), password, false, AC.context);
                mEsptouchTask.executeForResults(0);
            }
        }).start();
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // The task is assigned inside the background thread, so a stop that arrives before that
        // thread runs finds null and interrupts nothing.
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }
}
