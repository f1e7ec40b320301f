package com.bradalin.common;

import com.bradalin.cloudservice.AC;

import cn.galbetia.service.BuildConfig;

/**
 * Run mode and the addresses the SDK connects to. The system properties ac.router and
 * ac.gateway replace the default router and gateway addresses.
 */
public class ACConfiguration {
    /**
     * Production is the default until setMode is called.
     */
    private static int mode = AC.PRODUCTION_MODE;
    private static String routerAddr;

    public static void setMode(int mode) {
        ACConfiguration.mode = mode;
    }

    /**
     * @return AC.TEST_MODE (0) or AC.PRODUCTION_MODE (1)
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Only the sandbox host is known to this SDK, so the region does not change any address.
     */
    public static void setRegional(int regional) {
    }

    /**
     * @param addr base URL with scheme, e.g. "http://host:port"; null restores the default
     */
    public static void setRouterAddr(String addr) {
        routerAddr = addr;
    }

    /**
     * The address set here takes precedence, then the ac.router property, then plain http to the
     * sandbox host.
     */
    public static String getRouterAddr() {
        if (routerAddr != null) {
            return routerAddr;
        }
        return System.getProperty("ac.router", "http://" + BuildConfig.SANDBOX_ROUTER_HOST);
    }

    /**
     * @return the websocket gateway URI
     */
    public static String getAppGatewayAddr() {
        // This uses the same host as the default router, over wss. setRouterAddr does not change
        // it.
        return System.getProperty("ac.gateway", "wss://" + BuildConfig.SANDBOX_ROUTER_HOST);
    }
}
