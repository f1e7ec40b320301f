/*
 * Immutable ranking entry set once by its constructor: user id, value, place, timestamp and an
 * ACObject profile. getProfile returns the stored object itself, so changes made through it are
 * seen by every holder.
 */
package com.bradalin.service;

/**
 * A user's value in a ranking and its place.
 */
public class ACRankingValue {
    private long uid;
    private double value;
    private long place;
    private long timestamp;
    private ACObject profile;

    public ACRankingValue(long uid, double value, long place, long timestamp, ACObject profile) {
        this.uid = uid;
        this.value = value;
        this.place = place;
        this.timestamp = timestamp;
        this.profile = profile;
    }

    public long getUid() {
        return uid;
    }

    public double getValue() {
        return value;
    }

    public long getPlace() {
        return place;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ACObject getProfile() {
        return profile;
    }
}
