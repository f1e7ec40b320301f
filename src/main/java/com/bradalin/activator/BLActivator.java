/*
 * Hands smart configuration to one BLEasyConfig instance created with the activator: start passes
 * SSID, password, timeout and the shared AC.context, and stop ends it after the base class stop.
 */
package com.bradalin.activator;

import cn.com.broadlink.bleasyconfig.BLEasyConfig;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;

public class BLActivator extends ACDeviceActivator {
    private BLEasyConfig easyConfig = new BLEasyConfig();

    @Override
    public void startSmartConfig(String ssid, String password, int timeout) {
        easyConfig.start(ssid, password, timeout, AC.context);
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        easyConfig.stop();
    }
}
