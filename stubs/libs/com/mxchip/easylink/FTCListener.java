// Plain stand-in for the vendor's Wi-Fi configuration library (EasyLink): the FTC result listener.
package com.mxchip.easylink;

public interface FTCListener {
    void onFTCfinished(String mac, String cachedInfo);

    void isSmallMTU(int mtu);
}
