package com.obroto.iliferobot.able;

/**
 * Process-wide mutable state; it is true again each time the process starts.
 */
public class Constants {

    /**
     * True until an AP binding attempt has failed once; the retry path clears it.
     */
    public static boolean IS_FIRST_AP = true;
}
