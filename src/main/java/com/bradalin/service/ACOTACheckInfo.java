package com.bradalin.service;

/**
 * What to check for a firmware update: the device (deviceId 0 and null values are left out of the
 * request), its current version and the OTA type; channel and batch are optional.
 */
public class ACOTACheckInfo {
    /**
     * Zero means no device id is sent.
     */
    private long deviceId;
    private String physicalDeviceId;
    private String version;
    private int otaType;
    private String channel;
    private String batch;

    /**
     * Channel and batch start null and are left out unless set.
     */
    public ACOTACheckInfo(long deviceId, String physicalDeviceId, String version, int otaType) {
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.version = version;
        this.otaType = otaType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getVersion() {
        return version;
    }

    public int getOtaType() {
        return otaType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }
}
