/*
 * Serializable value holder naming one device by sub-domain id and physical device id. It also
 * carries a mutable new-device flag and an untyped tag the caller may attach. Equality and hashing
 * depend on the two ids alone, so changing the flag or the tag never moves an instance in a set or
 * map.
 */
package com.bradalin.service;

import java.io.Serializable;

public class ACDeviceBind implements Serializable {

    private static final long serialVersionUID = 0x1000011;

    protected long subDomainId;
    protected String physicalDeviceId;
    /**
     * Defaults to false until setIsNewDevice is called. toString prints it, but equals ignores it.
     */
    protected boolean isNewDevice;
    protected Object tag;

    public ACDeviceBind(long subDomainId, String physicalDeviceId) {
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public void setSubDomainId(long subDomainId) {
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public boolean isNewDevice() {
        return isNewDevice;
    }

    public void setIsNewDevice(boolean newDevice) {
        isNewDevice = newDevice;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        // Hashing the physical id only stays consistent with equals, because equal objects share
        // that id. A null physicalDeviceId makes this throw NullPointerException.
        return physicalDeviceId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this ==  o) return true;
        // Exact class match both ways, so subclasses never compare equal to an ACDeviceBind, even
        // with the same ids.
        if (o != null && o.getClass() == getClass()) {
            ACDeviceBind f = (ACDeviceBind) o;
            return f.subDomainId == subDomainId && f.physicalDeviceId.equals(physicalDeviceId);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ACDeviceBind{" +
                "subDomainId=" + subDomainId +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                ", isNewDevice=" + isNewDevice +
                '}';
    }
}
