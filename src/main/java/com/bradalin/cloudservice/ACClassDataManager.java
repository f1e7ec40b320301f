/*
 * Implements ACClassDataMgr without adding any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACClassDataMgr;

public class ACClassDataManager implements ACClassDataMgr {
}
