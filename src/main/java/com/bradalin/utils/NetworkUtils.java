package com.bradalin.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about the Wi-Fi network the phone is joined to, for the provisioning libraries.
 */
public class NetworkUtils {

    private static WifiInfo getConnectionInfo(Context context) {
        // The application context keeps the Wi-Fi service from holding on to an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * @return the access point's BSSID, or null when not on Wi-Fi
     */
    public static String getBSSID(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? null : info.getBSSID();
    }

    /**
     * @return the phone's IPv4 address on Wi-Fi as WifiInfo gives it (little-endian int), 0 when none
     */
    public static int getIpAddress(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? 0 : info.getIpAddress();
    }
}
