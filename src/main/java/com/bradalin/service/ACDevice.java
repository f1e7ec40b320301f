/*
 * Carries the cloud-side details of one device, set once in the constructor and read through
 * getters, with no setters. It holds the IP address, device and module versions, activation and
 * last-online times, and country, province and city. Nothing is checked or parsed, so any field
 * may be null or in whatever format the caller passed.
 */
package com.bradalin.service;

/**
 * Device information kept by the cloud.
 */
public class ACDevice {
    private String ipAddr;
    private String devVersion;
    private String modVersion;
    private String activeTime;
    private String lastOnlineTime;
    private String country;
    private String province;
    private String city;

    /**
     * All eight parameters are Strings, so the compiler cannot catch swapped arguments; callers
     * must follow this exact order.
     */
    public ACDevice(String ipAddr, String devVersion, String modVersion, String activeTime,
                    String lastOnlineTime, String country, String province, String city) {
        this.ipAddr = ipAddr;
        this.devVersion = devVersion;
        this.modVersion = modVersion;
        this.activeTime = activeTime;
        this.lastOnlineTime = lastOnlineTime;
        this.country = country;
        this.province = province;
        this.city = city;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getDevVersion() {
        return devVersion;
    }

    public String getModVersion() {
        return modVersion;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
