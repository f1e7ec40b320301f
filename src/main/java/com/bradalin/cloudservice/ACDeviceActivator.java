/*
 * Picks the Wi-Fi provisioning implementation that matches a device's module. A caller passes one
 * of the usage codes to of() and gets a new activator. It then calls startSmartConfig with the
 * home network's SSID and password, and may call stopSmartConfig to end provisioning. Each code
 * from 1 to 12 maps to exactly one concrete class, and any other code throws.
 */
package com.bradalin.cloudservice;

import com.bradalin.activator.AI6060HActivator;
import com.bradalin.activator.BLActivator;
import com.bradalin.activator.ESP8266Activator;
import com.bradalin.activator.HFActivator;
import com.bradalin.activator.HFV3Activator;
import com.bradalin.activator.HFV8Activator;
import com.bradalin.activator.MXActivator;
import com.bradalin.activator.QCLTLinkActivator;
import com.bradalin.activator.QCSnifferActivator;
import com.bradalin.activator.RealtekActivator;
import com.bradalin.activator.XLWActivator;

/**
 * 设备配网：通过某个Wi-Fi模组厂商的配网库把家庭网络的SSID和密码交给设备
 */
public abstract class ACDeviceActivator {
    /**
     * Usage codes for of(). The values 1 to 12 are contiguous and each has one case in the switch,
     * so a new code needs both a constant and a case.
     */
    public static final int MX = 1;
    public static final int MX_LEGACY = 2;
    public static final int HF = 3;
    public static final int HFV3 = 4;
    public static final int HFV8 = 5;
    public static final int REALTEK = 6;
    public static final int ESP8266 = 7;
    public static final int BL = 8;
    public static final int AI6060H = 9;
    public static final int QC_LTLINK = 10;
    public static final int QC_SNIFFER = 11;
    public static final int XLW = 12;

    /**
     * 开始配网
     *
     * @param timeout 超时时间(ms)，部分厂商库不使用
     */
    public abstract void startSmartConfig(String ssid, String password, int timeout);

    /**
     * 停止配网; subclasses stop their library, the base holds nothing to stop.
     */
    public void stopSmartConfig() {
    }

    /**
     * Builds only the activator asked for: several load libraries or use AC.context as they are
     * created, so AC.init must have run.
     */
    public static ACDeviceActivator of(int usage) {
        // A new object is built on every call, so two calls give two independent activators. For
        // example, of(3) returns a new HFActivator, while of(0) or of(13) throws
        // IllegalArgumentException.
        switch (usage) {
            case MX:
                return new MXActivator();
            case MX_LEGACY:
                return new MXLegacyActivator();
            case HF:
                return new HFActivator();
            case HFV3:
                return new HFV3Activator();
            case HFV8:
                return new HFV8Activator();
            case REALTEK:
                return new RealtekActivator();
            case ESP8266:
                return new ESP8266Activator();
            case BL:
                return new BLActivator();
            case AI6060H:
                return new AI6060HActivator();
            case QC_LTLINK:
                return new QCLTLinkActivator();
            case QC_SNIFFER:
                return new QCSnifferActivator();
            case XLW:
                return new XLWActivator();
            default:
                throw new IllegalArgumentException("No activator for usage " + usage);
        }
    }
}
