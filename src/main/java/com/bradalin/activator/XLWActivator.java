/*
 * Runs XLW smart configuration from a new background thread. Each start sets a listener on the
 * shared XlwDevice instance and then calls SmartConfigStart with the SSID, password and
 * timeout_ms. The listener only logs: both discovery callbacks return true, received bytes are
 * turned into text, and send errors are mapped to readable messages. Stop runs the base class stop
 * and then SmartConfigStop on the same instance.
 */
package com.bradalin.activator;

import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.utils.LogUtil;
import com.xlwtech.util.XlwDevice;

public class XLWActivator extends ACDeviceActivator {

    /**
     * Fetched once, when the activator is created. A new listener object is set on it every time
     * start runs.
     */
    XlwDevice xlwDevice = XlwDevice.getInstance();

    @Override
    public void startSmartConfig(final String ssid, final String password, final int timeout_ms) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                xlwDevice.SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {
                    @Override
                    public void onStatusChange(String mac, int statu) {

                    }

                    @Override
                    public boolean onSearchFound(String mac, String ip, String version, String capability, String ext) {
                        LogUtil.d("ACDeviceActivatorMILL", String.format("onSearchFound(), mac=%s, ip=%s, version=%s, capability=%s, ext=%s", mac, ip, version, capability, ext));
                        return true;
                    }

                    @Override
                    public boolean onSmartFound(String mac, String ip, String version, String capability, String ext) {
                        LogUtil.d("ACDeviceActivatorMILL", String.format("onSmartFound(),mac=%s, ip=%s, ver=%s, cap=%s, ext=%s", mac, ip, version, capability, ext));
                        return true;
                    }

                    @Override
                    public void onReceive(String mac, byte[] rsp, int errCode) {
                        // errCode is used as the byte count: it sets how many bytes of rsp are
                        // turned into text with the platform charset, and it is logged as the
                        // length. A negative value, or one past the end of rsp, makes the String
                        // constructor throw.
                        String response = new String(rsp, 0, errCode);
                        LogUtil.d("ACDeviceActivatorMILL", String.format("Main onReceive(): mac=%s, length=%d, rsp=%s", mac, errCode, response));
                    }

                    @Override
                    public void onSendError(String mac, int sn, int errCode) {
                        // Codes -10, -11, -1 and -2 each have their own message, -3 and -4 both
                        // log "device not in local network", and any other code is logged with its
                        // number.
                        if (errCode == -10) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send time out", mac, sn));
                        } else if (errCode == -11) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device offline", mac, sn));
                        } else if (errCode == -1) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send busy", mac, sn));
                        } else if (errCode == -2) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device mac invalid", mac, sn));
                        } else if (errCode == -3) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, sn));
                        } else if (errCode == -4) {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", mac, sn));
                        } else {
                            LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, err=%d", mac, sn, errCode));
                        }
                    }
                });

                // Called after the listener is set, so callbacks from this run reach it.
                xlwDevice.SmartConfigStart(ssid, password, timeout_ms);
            }
        }).start();


    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        xlwDevice.SmartConfigStop();
    }
}
