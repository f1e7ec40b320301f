/*
 * Immutable weather reading for one timestamp: temperature as doubles and humidity as ints, each
 * with its min and max. All values are set by the constructor and read by getters.
 */
package com.bradalin.service;

/**
 * Temperature and humidity of an area at a time.
 */
public class ACWeather {
    /**
     * Kept as a String and never parsed, so its format is whatever the caller supplied.
     */
    private String timestamp;
    private double temperature;
    private double minTemperature;
    private double maxTemperature;
    private int humidity;
    private int minHumidity;
    private int maxHumidity;

    /**
     * Arguments run value, min, max for temperature, then the same order for humidity. The
     * constructor checks nothing, so swapped arguments go undetected.
     */
    public ACWeather(String timestamp, double temperature, double minTemperature, double maxTemperature,
                     int humidity, int minHumidity, int maxHumidity) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.humidity = humidity;
        this.minHumidity = minHumidity;
        this.maxHumidity = maxHumidity;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getMinHumidity() {
        return minHumidity;
    }

    public int getMaxHumidity() {
        return maxHumidity;
    }
}
