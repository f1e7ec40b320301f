// Plain stand-in for the vendor's Wi-Fi configuration library (smart-link): the linker's listener.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
