/*
 * Holds the values a device reports on activation, fixed at construction. The two-argument
 * constructor leaves mac, module version and coordinates null. The six-argument one chains to it
 * and then fills them in.
 */
package com.bradalin.service;

/**
 * What a device reports when it is activated; mac, module version and location are optional
 * (null is left out of the request).
 */
public class ACDeviceActive {
    private String physicalDeviceId;
    private String deviceVersion;
    private String mac;
    private String moduleVersion;
    /**
     * Coordinates are boxed Double so null can mean no location; a primitive double would default
     * to 0.0, which is a real position.
     */
    private Double latitude;
    private Double longitude;

    public ACDeviceActive(String physicalDeviceId, String deviceVersion) {
        this.physicalDeviceId = physicalDeviceId;
        this.deviceVersion = deviceVersion;
    }

    public ACDeviceActive(String physicalDeviceId, String deviceVersion, String mac, String moduleVersion,
                          Double latitude, Double longitude) {
        // Chaining keeps the two required fields assigned in one place for both constructors.
        this(physicalDeviceId, deviceVersion);
        this.mac = mac;
        this.moduleVersion = moduleVersion;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
