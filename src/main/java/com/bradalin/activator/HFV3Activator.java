/*
 * Drives the HiFlying multicast smart link on the main looper with mix type 1: start posts a
 * runnable that fetches the linker instance, sets the mix type, starts it with context, password
 * and SSID, then installs a listener that only logs linked modules, completion and timeout. Stop
 * runs the base class stop, then detaches the listener and stops the linker.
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

public class HFV3Activator extends ACDeviceActivator {
    private MulticastSmartLinker smartLinker;

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    smartLinker = MulticastSmartLinker.getInstance();
                    // Set before start is called. HFV8Activator passes 2 here, and HFActivator
                    // makes no such call.
                    smartLinker.setMixType(1);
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
                    // Exceptions are printed and swallowed, and smartLinker stays null until this
                    // posted runnable has run.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        if (smartLinker != null) {
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }
}
