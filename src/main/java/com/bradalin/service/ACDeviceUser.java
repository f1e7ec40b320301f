/*
 * Holds one user's relation to a device, fixed at construction: the user and device ids, a user
 * type, the contact and nickname strings, and a profile object. The fields are returned as stored,
 * with no checks.
 */
package com.bradalin.service;

/**
 * A user bound to a device.
 */
public class ACDeviceUser {
    private long userId;
    private long deviceId;
    private long userType;
    private String phone;
    private String email;
    private String nickName;
    private ACObject profile;

    /**
     * The three leading long parameters are easy to swap; the order is userId, deviceId, then
     * userType.
     */
    public ACDeviceUser(long userId, long deviceId, long userType, String phone, String email,
                        String nickName, ACObject profile) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.userType = userType;
        this.phone = phone;
        this.email = email;
        this.nickName = nickName;
        this.profile = profile;
    }

    public long getUserId() {
        return userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getUserType() {
        return userType;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public ACObject getProfile() {
        return profile;
    }
}
