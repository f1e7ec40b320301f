// Plain stand-in for the vendor's Wi-Fi configuration library (EasyLink): the user info block sent
// along with the settings (router BSSID, phone IP, format).
package com.mxchip.easylink;

import java.nio.charset.StandardCharsets;

public class EasyLinkUserInfo {
    private final String bssid;
    private final int ip;
    private final int type;

    public EasyLinkUserInfo(String bssid, int ip, int type) {
        this.bssid = bssid;
        this.ip = ip;
        this.type = type;
    }

    public byte[] getBytes() {
        return (type + "," + ip + "," + bssid).getBytes(StandardCharsets.UTF_8);
    }
}
