/*
 * Declares no operations; the type only names a manager.
 */
package com.bradalin.service;

public interface ACClassDataMgr {
}
