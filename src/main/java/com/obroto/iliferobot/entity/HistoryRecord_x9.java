package com.obroto.iliferobot.entity;

/**
 * One finished cleaning run as the robot reports it: start (epoch seconds), work time (seconds),
 * cleaned area (square metres), why it ended, and the cleaned map (row-major cells, see MapView).
 */
public class HistoryRecord_x9 {

    /**
     * Seconds, not milliseconds: multiply by 1000 for java.util.Date.
     */
    private long start_time;
    private int work_time;
    private int clean_area;
    private int end_reason;
    private int map_width;
    private int map_height;
    /**
     * Holds width * height bytes: 200 x 100 gives 20000. MapView draws no cells when the array is
     * shorter.
     */
    private byte[] map;

    public HistoryRecord_x9(long start_time, int work_time, int clean_area, int end_reason,
                            int map_width, int map_height, byte[] map) {
        this.start_time = start_time;
        this.work_time = work_time;
        this.clean_area = clean_area;
        this.end_reason = end_reason;
        this.map_width = map_width;
        this.map_height = map_height;
        this.map = map;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getWork_time() {
        return work_time;
    }

    public int getClean_area() {
        return clean_area;
    }

    public int getEnd_reason() {
        return end_reason;
    }

    public int getMap_width() {
        return map_width;
    }

    public int getMap_height() {
        return map_height;
    }

    public byte[] getMap() {
        return map;
    }
}
