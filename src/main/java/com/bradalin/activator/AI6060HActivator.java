/*
 * Starts smart configuration by running a new SendUdpThread that carries the Wi-Fi SSID, the
 * password and this phone's IP address, and stops it by setting that thread's exit flag.
 */
package com.bradalin.activator;

import com.AI6060H.SendUdpThread;
import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.NetworkUtils;

public class AI6060HActivator extends ACDeviceActivator {
    private SendUdpThread task;

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout) {
               task = new SendUdpThread(ssid,password, NetworkUtils.getIpAddress(AC.context));
        task.start();
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // The task is null until the first start, so a stop that comes before any start only runs
        // the base class stop.
        if (task != null) {
            task.setExitProcess(true);
        }
    }
}
