/*
 * Drives the HiFlying multicast smart link on the main looper: start posts a runnable that fetches
 * the linker instance, starts it with context, password and SSID, then installs a listener that
 * only logs linked modules, completion and timeout. Stop runs the base class stop, then detaches
 * the listener and stops the linker. This class makes no setMixType call before start.
 */
package com.bradalin.activator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

public class HFActivator extends ACDeviceActivator {
    private MulticastSmartLinker smartLinker;

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout) {
        // The work is posted rather than run inline, so smartLinker stays null until the main
        // thread handles the post. Any exception from the linker is printed and swallowed, and
        // nothing is reported to the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    smartLinker = MulticastSmartLinker.getInstance();
                    smartLinker.start(AC.context, password, ssid);
                    smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
                        @Override
                        public void onLinked(SmartLinkedModule module) {
                            Log.d("ACDeviceActivator", "onLinked ip:" + module.getIp() + ", MAC:" + module.getMac());
                        }

                        @Override
                        public void onCompleted() {
                            Log.d("ACDeviceActivator", "onCompleted");
                        }

                        @Override
                        public void onTimeOut() {
                            Log.d("ACDeviceActivator", "onTimeOut");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        if (smartLinker != null) {
            // The listener is cleared before stop, so callbacks fired while stopping are no longer
            // logged.
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }
}
