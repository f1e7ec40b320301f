/*
 * Runs smart configuration through the EasyLink Plus library. It turns on small-MTU mode when the
 * wlan0 interface reports an MTU under 1500, then sends the SSID, the password and a user-info
 * block built from the device's BSSID and IP. stopSmartConfig must follow startSmartConfig,
 * because it uses the library instance stored there.
 */
package com.bradalin.cloudservice;

import com.bradalin.utils.NetworkUtils;
import com.mxchip.easylink.EasyLinkUserInfo;
import com.mxchip.easylink_plus.EasyLink_plus;

import java.net.NetworkInterface;
import java.net.SocketException;

class MXLegacyActivator extends ACDeviceActivator {

    private EasyLink_plus linkPlus;

    @Override
    public void startSmartConfig(String ssid, String password, int timeout) {
        linkPlus = EasyLink_plus.getInstence();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface counts as a standard 1500-byte MTU, which leaves small-MTU
            // mode off.
            int mtu = networkInterface == null ? 1500 : networkInterface.getMTU();
            if (mtu < 1500) {
                linkPlus.setSmallMtu(true);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String bssid = NetworkUtils.getBSSID(AC.context);
        int ip = NetworkUtils.getIpAddress(AC.context);
        EasyLinkUserInfo userInfo = new EasyLinkUserInfo(bssid, ip, 1);
        // SSID and password are turned into bytes with the platform default charset.
        linkPlus.transmitSettings(ssid.getBytes(), password.getBytes(), userInfo.getBytes());
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        linkPlus.stopTransmitting();
    }
}
