// Plain stand-in for the vendor's Wi-Fi configuration library (smart-link): a module that reported
// itself linked. The stand-in linker cannot observe one, so it never makes any.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private String ip;
    private String mac;

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }
}
