/*
 * Uses the LTLink instance fetched at construction: start runs guidance and then the link with
 * only the password and the shared context, and stop ends the link after the base class stop.
 */
package com.bradalin.activator;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.longthink.api.LTLink;

public class QCLTLinkActivator extends ACDeviceActivator {
    private LTLink ltLink;

    public QCLTLinkActivator() {
        ltLink = LTLink.getInstance();
    }

    @Override
    public void startSmartConfig(String ssid, String password, int timeout) {
        ltLink.startGuidance(AC.context);
        ltLink.startLink(null, password, null, AC.context);
    }

    @Override
    public void stopSmartConfig() {
        super.stopSmartConfig();
        ltLink.stopLink();
    }
}
