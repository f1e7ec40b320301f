package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State shared across the SDK.
 */
public class ACConstant {
    /**
     * Devices last found on the LAN; filled by the local search, read when listing devices.
     */
    public static List<ACDeviceFind> deviceFinds = new CopyOnWriteArrayList<>();
}
