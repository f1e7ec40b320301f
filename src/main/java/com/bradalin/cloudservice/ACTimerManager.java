package com.bradalin.cloudservice;

import com.bradalin.service.ACTimerMgr;

import java.util.TimeZone;

/**
 * Deprecated timer manager; it has no operations left (use AC.userTimerMgr).
 */
public class ACTimerManager implements ACTimerMgr {

    public ACTimerManager() {
    }

    /**
     * The time zone argument is not used.
     */
    public ACTimerManager(TimeZone timeZone) {
    }
}
