/*
 * Plain stand-in for the vendor's Wi-Fi configuration library (smart-link, multicast linker): it
 * sends the SSID and password for a fixed time, then reports onTimeOut. It cannot observe a module
 * joining, so it never reports onLinked or onCompleted.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.OnSmartLinkListener;

import standin.provision.ProvisionSender;

public class MulticastSmartLinker {
    private static final long LINK_TIME_MS = 60000;
    private static MulticastSmartLinker instance;
    private volatile OnSmartLinkListener listener;
    private ProvisionSender sender;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    // One datagram carries the whole setting, so the mix of encodings makes no difference here.
    public void setMixType(int mixType) {
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public synchronized void start(Context context, String password, String ssid) {
        stop();
        sender = new ProvisionSender(ssid, password, LINK_TIME_MS, 200, new Runnable() {
            @Override
            public void run() {
                OnSmartLinkListener l = listener;
                if (l != null) {
                    l.onTimeOut();
                }
            }
        });
        sender.start();
    }

    public synchronized void stop() {
        if (sender != null) {
            sender.cancel();
            sender = null;
        }
    }
}
