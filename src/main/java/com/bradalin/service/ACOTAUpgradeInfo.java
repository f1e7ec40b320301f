/*
 * Describes the result of an update check, built by one of two constructors. The two-argument form
 * records only the update flag and a message, leaving versions null and the file list empty. The
 * six-argument form marks an update as present and stores the versions, mode, log, status and
 * files.
 */
package com.bradalin.service;

import java.util.Collections;
import java.util.List;

/**
 * Result of an update check: either no update (with a message) or the versions and files of one.
 */
public class ACOTAUpgradeInfo {
    private boolean hasUpdate;
    private String message;
    private String currentVersion;
    private String targetVersion;
    private int otaMode;
    private String upgradeLog;
    private int status;
    /**
     * The empty-list default means the two-argument constructor never leaves files null; the other
     * constructor stores whatever list it is given, null included.
     */
    private List<ACOTAFileInfo> files = Collections.emptyList();

    public ACOTAUpgradeInfo(boolean hasUpdate, String message) {
        this.hasUpdate = hasUpdate;
        this.message = message;
    }

    public ACOTAUpgradeInfo(String currentVersion, String targetVersion, int otaMode, String upgradeLog,
                            int status, List<ACOTAFileInfo> files) {
        // Here hasUpdate is forced to true, while message stays null.
        this.hasUpdate = true;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
        this.otaMode = otaMode;
        this.upgradeLog = upgradeLog;
        this.status = status;
        this.files = files;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getMessage() {
        return message;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public int getOtaMode() {
        return otaMode;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public int getStatus() {
        return status;
    }

    public List<ACOTAFileInfo> getFiles() {
        return files;
    }
}
