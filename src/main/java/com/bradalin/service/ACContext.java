package com.bradalin.service;

/**
 * Sending context of a cloud message: the domains and user it is sent as, and the access mode
 * ("1" sends it unsigned).
 */
public class ACContext {
    private String majorDomain;
    /**
     * When this is null, no sub-domain header is sent.
     */
    private String subDomain;
    private long userId;
    private String accessMode;

    /**
     * Access mode starts null, so the context is signed whenever userId is above 0 until
     * setAccessMode("1").
     */
    public ACContext(String majorDomain, String subDomain, long userId) {
        this.majorDomain = majorDomain;
        this.subDomain = subDomain;
        this.userId = userId;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public String getMajorDomain() {
        return majorDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccessMode() {
        return accessMode;
    }
}
