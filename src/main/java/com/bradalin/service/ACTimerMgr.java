/*
 * Declares no methods, so implementations take on no contract from it.
 */
package com.bradalin.service;

public interface ACTimerMgr {
}
