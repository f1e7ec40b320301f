/*
 * Serializable record of one discovered device. It holds the sub-domain id and physical id, the IP
 * address it was reached at, a link quality, and a lan mode and security mode taken from the
 * constants declared here. The ids and modes are fixed at construction, while ip and linkQuality
 * have setters. Equality and hashing use the two ids only, the same rule ACDeviceBind follows.
 */
package com.bradalin.service;

import java.io.Serializable;

public class ACDeviceFind implements Serializable {

    private static final long serialVersionUID = 0x1000010;
    public static final int HTTP_MODE = 2;
    public static final int UDP_MODE = 1;
    public static final int TCP_MODE = 0;
    public static final int SECURITY_NONE=0;
    public static final int SECURITY_STATIC=1;
    public static final int SECURITY_DYNAMIC=2;
    public static final int SECURITY_UNKNOWN=-1;

    /**
     * Size constants for the named fields. The eight values add up to 32 (16+1+1+1+4+2+6+1).
     */
    public static final int SIZE_HEAD = 16;
    public static final int SIZE_PADDING = 1;
    public static final int SIZE_LAN_MODE = 1;
    public static final int SIZE_SECURITY_MODE = 1;
    public static final int SIZE_IP_ADDRESS = 4;
    public static final int SIZE_SUB_DOMAIN = 2;
    public static final int SIZE_MAIN_DOMAIN = 6;
    public static final int SIZE_PHYSICAL_ID = 1;

    protected long subDomainId;
    protected String physicalDeviceId;
    protected String ip;
    /**
     * No constructor sets this field, so it reads 0 until setLinkQuality is called.
     */
    protected int linkQuality;
    protected int lanMode;
    protected int securityMode;

    /**
     * Older form that fills in TCP_MODE for lanMode and SECURITY_UNKNOWN (-1) for securityMode.
     */
    @Deprecated
    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
        this(subDomainId, ip, physicalDeviceId, TCP_MODE, SECURITY_UNKNOWN);
    }

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId, int lanMode, int securityMode) {
        this.subDomainId = subDomainId;
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getLanMode() {
        return lanMode;
    }

    public int getSecurityMode() {
        return securityMode;
    }

    public int getLinkQuality() {
        return linkQuality;
    }

    public void setLinkQuality(int linkQuality) {
        this.linkQuality = linkQuality;
    }

    @Override
    public int hashCode() {
        return physicalDeviceId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this ==  o) return true;
        // The classes must match exactly. ip, linkQuality and both modes take no part, so two
        // finds of the same device at different addresses are equal.
        if (o != null && o.getClass() == getClass()) {
            ACDeviceFind f = (ACDeviceFind) o;
            return f.subDomainId == subDomainId && f.physicalDeviceId.equals(physicalDeviceId);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ACDeviceFind{" +
                ", subDomainId=" + subDomainId +
                ", ip='" + ip + '\'' +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                ", lanMode=" + lanMode +
                ", securityMode=" + securityMode +
                '}';
    }
}
