package com.obroto.iliferobot.entity;

/**
 * One cleaning schedule: on/off (1 = on), start time and the week days it runs on.
 */
public class NewClockInfo {

    private int open;
    private int hour;
    private int minute;
    private String week;

    public NewClockInfo(int open, int hour, int minute, String week) {
        this.open = open;
        this.hour = hour;
        this.minute = minute;
        this.week = week;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
