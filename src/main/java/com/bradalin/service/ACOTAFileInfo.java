/*
 * Holds one update file's name, type, checksum and download URL, fixed at construction; nothing
 * here computes or verifies the checksum.
 */
package com.bradalin.service;

/**
 * One file of a firmware update.
 */
public class ACOTAFileInfo {
    private String name;
    private int type;
    private int checksum;
    private String downloadUrl;

    public ACOTAFileInfo(String name, int type, int checksum, String downloadUrl) {
        this.name = name;
        this.type = type;
        this.checksum = checksum;
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getChecksum() {
        return checksum;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
