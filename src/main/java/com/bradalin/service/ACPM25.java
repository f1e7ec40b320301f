/*
 * Immutable PM2.5 reading for one timestamp: a value with its min and max, all set once by the
 * constructor and read back by getters. Nothing checks that min ≤ value ≤ max.
 */
package com.bradalin.service;

/**
 * PM2.5 of an area at a time.
 */
public class ACPM25 {
    private String timestamp;
    private int value;
    private int min;
    private int max;

    public ACPM25(String timestamp, int value, int min, int max) {
        this.timestamp = timestamp;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getValue() {
        return value;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
