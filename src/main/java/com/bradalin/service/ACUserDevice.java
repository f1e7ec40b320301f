/*
 * Serializable record of a device bound to the user. Device id, owner, sub-domain id and name, and
 * AES key are fixed by the constructor. Name, status, attributes and profiles can change through
 * setters. Status starts at 0 (offline) until setStatus is called.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * A device bound to the user. Status 0 is offline; any other value is online (2/3 when it is
 * also seen on the LAN).
 */
public class ACUserDevice implements Serializable {

    /**
     * An explicit serialVersionUID keeps serialized devices loadable while the field layout stays
     * compatible; changing the value makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 0x1000011;

    private long deviceId;
    private long owner;
    private String name;
    private long subDomainId;
    private String subDomain;
    private String aesKey;
    /**
     * Unlike the other identity fields this one is public, so it can be reassigned directly even
     * though it has only a getter.
     */
    public String physicalDeviceId;
    private int status;
    /**
     * attributes and profiles stay null until their setters run, so callers must check for null
     * before reading keys from them.
     */
    private ACObject attributes;
    private ACObject profiles;

    public ACUserDevice(long deviceId, long owner, String name, long subDomainId, String subDomain,
                        String aesKey, String physicalDeviceId) {
        this.deviceId = deviceId;
        this.owner = owner;
        this.name = name;
        this.subDomainId = subDomainId;
        this.subDomain = subDomain;
        this.aesKey = aesKey;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ACObject getAttributes() {
        return attributes;
    }

    public void setAttributes(ACObject attributes) {
        this.attributes = attributes;
    }

    public ACObject getProfiles() {
        return profiles;
    }

    public void setProfiles(ACObject profiles) {
        this.profiles = profiles;
    }
}
