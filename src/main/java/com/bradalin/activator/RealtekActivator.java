/*
 * Sends Realtek simple-config profiles from a background thread. The constructor initialises the
 * native library and its Wi-Fi helper and routes library messages to a main-thread handler. Start
 * waits for a phone IP, builds a profile from the SSID, password and IP, tunes the static send
 * timings and transmits in two phases bounded by timeout_ms. TimesupFlag_cfg is shared by the
 * handler and the worker: handler message 0 or reaching the timeout sets it, which ends the first
 * phase and skips the second.
 */
package com.bradalin.activator;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.realtek.simpleconfiglib.SCLibrary;

public class RealtekActivator extends ACDeviceActivator {
    private SCLibrary SCLib = new SCLibrary();
    /**
     * Reset to false before each send. Once it is true, the worker leaves the first phase and
     * skips the slower second phase.
     */
    private boolean TimesupFlag_cfg;

    /**
     * AC.context must be set before construction, because WifiInit and the later link-speed check
     * read it.
     */
    public RealtekActivator() {

        SCLib.rtk_sc_init();
        SCLib.WifiInit(AC.context);        //Initial Wifi service

        // The handler is bound to the main looper, so library messages are handled on the main
        // thread. Codes -1 and 0 stop sending, and the other listed codes only log.
        SCLib.TreadMsgHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {


                    case -2:
                        Log.d("ACDeviceActivator", "Discovery timeout.");
                        break;

                    case -1:
                        SCLib.rtk_sc_stop();
                        break;

                    case 4:
                        Log.d("ACDeviceActivator", "Rename Device ACK");
                        break;

                    case 1:
                        Log.d("ACDeviceActivator", "DiscoverACK");
                        break;

                    case 3:
                        Log.d("ACDeviceActivator", "Del Profile ACK");

                        break;

                    // Besides stopping, this sets the flag that the worker thread checks each
                    // second, which ends its wait early.
                    case 0:
                        SCLib.rtk_sc_stop();
                        TimesupFlag_cfg = true;
                        break;

                    default:
                        break;


                }

            }
        };

    }

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the phone IP up to 200 more times back to back without sleeping. If it is
                // still 0, the thread returns before any profile is built or sent.
                int ip = SCLib.WifiGetIpInt();
                int times = 200;
                while (times > 0 && ip == 0) {
                    ip = SCLib.WifiGetIpInt();
                    times--;
                }
                if (ip == 0) {
                    return;
                }
                int sleep_Time = 0;
                // Resets library state and clears both PINs, then stores the SSID, password and IP
                // that the profile is built from.
                SCLib.rtk_sc_reset();

                SCLib.rtk_sc_set_default_pin("");
                SCLib.rtk_sc_set_pin(null);

                SCLib.rtk_sc_set_ssid(ssid);
                SCLib.rtk_sc_set_password(password);
                SCLib.rtk_sc_set_ip(ip);

                SCLib.rtk_sc_build_profile();

                //如有需要，可以调整发包间隔及次数以提高包的穿透性，更新下面三个参数，发包时间会变长

                SCLibrary.ProfileSendTimeMillis = 120000;
                // These are static timings shared by all users of SCLibrary. They are set before
                // exception_action, which may override them for the device and link speed.
                SCLibrary.ProfileSendTimeIntervalMs = 50;
                SCLibrary.PacketSendTimeIntervalMs = 0;
                SCLibrary.EachPacketSendCounts = 1;

                TimesupFlag_cfg = false;

                exception_action();

                SCLib.rtk_sc_start();

                // First phase: wakes once a second for at most 30 s. For example, timeout_ms 20000
                // sets the flag at 20 s, so the loop exits and the second phase is skipped. An
                // interrupt also leaves the loop but keeps the flag false.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        sleep_Time = sleep_Time + 1000;
                        if (sleep_Time >= timeout_ms) {
                            TimesupFlag_cfg = true;
                        }
                        if (TimesupFlag_cfg || sleep_Time >= 30000)
                            break;
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                if (!TimesupFlag_cfg) {
                    // Second phase, with slower timings, for the rest of the timeout. With
                    // timeout_ms 60000 this gives (60000-30000)/1000 = 30, and the counter runs
                    // down to -1, so about 31 more seconds pass. With timeout_ms 30500 it gives 0,
                    // which still waits one second.
                    int sleep_Time_Init = (timeout_ms - 30000) / 1000;
                    SCLibrary.ProfileSendTimeIntervalMs = 200;
                    SCLibrary.PacketSendTimeIntervalMs = 10;
                    SCLibrary.EachPacketSendCounts = 1;
                    boolean b_break = false;
                    while (!b_break) {
                        try {
                            Thread.sleep(1000);
                            sleep_Time_Init = sleep_Time_Init - 1;
                            if (sleep_Time_Init < 0)
                                b_break = true;
                        } catch (InterruptedException e) {
                            b_break = true;
                        }
                    }
                }
                // Reached after either phase or after an interrupt, so the library is stopped when
                // the worker ends.
                SCLib.rtk_sc_stop();
            }
        }).start();

    }

    /**
     * Tunes the static packet interval for listed phone models by manufacturer and model. The
     * link-speed check runs last, so above 78 Mbps its values replace any model setting. For
     * example, a Xiaomi MI 4W at 150 Mbps ends with 15 ms packet and 100 ms profile intervals.
     */
    private void exception_action() {

        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (Build.MODEL.equalsIgnoreCase("G9008")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("SM-G9208")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("N900")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            } else if (Build.MODEL.contains("SM-N910U")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }

        } else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            if (Build.MODEL.indexOf("Xperia") >= 0) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }

        }
        WifiManager mWifiManager = (WifiManager) AC.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

        int nLinkSpeed = mWifiInfo.getLinkSpeed();

        if (nLinkSpeed > 78) {
            SCLibrary.ProfileSendTimeIntervalMs = 100;
            SCLibrary.PacketSendTimeIntervalMs = 15;
        }
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        // Unlike the stop at the end of the worker thread, this also calls rtk_sc_exit after
        // stopping.
        SCLib.rtk_sc_stop();
        SCLib.rtk_sc_exit();
    }

    static {

        // Loads the native library when the class is initialised, before the constructor's
        // SCLibrary calls run.
        System.loadLibrary("simpleconfiglib");
    }
}
