package com.obroto.iliferobot.entity;

/**
 * One cleaning schedule: on/off (1 = on), start time and the week days it runs on.
 */
public class NewClockInfo {

    /**
     * All fields are final, so an edited schedule is a new instance. open is 1 for on.
     */
    private final int open;
    private final int hour;
    private final int minute;
    private final String week;

    public NewClockInfo(int open, int hour, int minute, String week) {
        this.open = open;
        this.hour = hour;
        this.minute = minute;
        this.week = week;
    }

    public int getOpen() {
        return open;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getWeek() {
        return week;
    }
}
