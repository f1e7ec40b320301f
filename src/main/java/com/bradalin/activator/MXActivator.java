/*
 * Starts EasyLink FTC with the SSID and password through an EasyLinkAPI built in the constructor,
 * logs the MAC and cached info it reports, and stops EasyLink after the base class stop.
 */
package com.bradalin.activator;

import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;

public class MXActivator extends ACDeviceActivator {
    private EasyLinkAPI easyLinkAPI;

    /**
     * AC.context must already be set when this activator is created, because the API object is
     * built from it here.
     */
    public MXActivator() {
        easyLinkAPI = new EasyLinkAPI(AC.context);
    }

    @Override
    public void startSmartConfig(String ssid, String password, int timeout) {
        easyLinkAPI.startFTC(ssid, password, new FTCListener() {
            @Override
            public void onFTCfinished(String mac, String cachedInfo) {
                Log.d("ACDeviceActivator", mac + " " + cachedInfo);
            }

            @Override
            public void isSmallMTU(int mtu) {

            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        easyLinkAPI.stopEasyLink();
    }
}
