/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (simple config), written in Java:
 * rtk_sc_start sends the built profile (SSID and password) every ProfileSendTimeIntervalMs until
 * rtk_sc_stop, or for ProfileSendTimeMillis, after which it posts message 0 (time is up) to
 * TreadMsgHandler. It cannot observe the device's answer, so it posts no ACK message.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import standin.provision.ProvisionSender;

public class SCLibrary {
    public static int ProfileSendTimeMillis;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;

    public Handler TreadMsgHandler;

    private WifiManager wifiManager;
    private String ssid;
    private String password;
    private boolean profileBuilt;
    private boolean exited;
    private ProvisionSender sender;

    public void rtk_sc_init() {
        exited = false;
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int WifiGetIpInt() {
        return wifiManager.getConnectionInfo().getIpAddress();
    }

    public void rtk_sc_reset() {
        ssid = null;
        password = null;
        profileBuilt = false;
    }

    // The device in this project takes no PIN.
    public void rtk_sc_set_default_pin(String pin) {
    }

    public void rtk_sc_set_pin(String pin) {
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    // The profile goes to the broadcast address, so the phone's IP is not needed.
    public void rtk_sc_set_ip(int ip) {
    }

    public void rtk_sc_build_profile() {
        profileBuilt = ssid != null;
    }

    public synchronized void rtk_sc_start() {
        if (exited || !profileBuilt) {
            return;
        }
        rtk_sc_stop();
        sender = new ProvisionSender(ssid, password == null ? "" : password, ProfileSendTimeMillis,
                ProfileSendTimeIntervalMs, new Runnable() {
            @Override
            public void run() {
                if (TreadMsgHandler != null) {
                    TreadMsgHandler.sendEmptyMessage(0);
                }
            }
        });
        sender.start();
    }

    public synchronized void rtk_sc_stop() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }

    public synchronized void rtk_sc_exit() {
        rtk_sc_stop();
        exited = true;
    }
}
