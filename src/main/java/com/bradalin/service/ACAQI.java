/*
 * Holds one air quality reading, set once in the constructor: the index with its minimum and
 * maximum, and a timestamp kept as a plain string.
 */
package com.bradalin.service;

/**
 * Air quality index of an area at a time.
 */
public class ACAQI {
    private int aqi;
    private int min;
    private int max;
    private String timestamp;

    public ACAQI(int aqi, int min, int max, String timestamp) {
        this.aqi = aqi;
        this.min = min;
        this.max = max;
        this.timestamp = timestamp;
    }

    public int getAqi() {
        return aqi;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
