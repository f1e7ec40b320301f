package com.bradalin.service;

/**
 * How many entries a ranking holds (in a range) at a timestamp.
 */
public class ACRankingCount {
    /**
     * timestamp is a long here, while ACPM25 and ACWeather keep theirs as strings.
     */
    private long timestamp;
    private int count;

    public ACRankingCount(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }
}
