/*
 * Three message encryption levels. This is the type of ACDeviceMsg's deprecated securityMode
 * field.
 */
package com.bradalin.service;

@Deprecated
public enum ACDeviceSecurityMode {
    NO_ENCRYPTED,
    STATIC_ENCRYPTED,
    DYNAMIC_ENCRYPTED
}
