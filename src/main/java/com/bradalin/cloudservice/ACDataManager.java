/*
 * Implements ACDataMgr without adding any members or behaviour of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDataMgr;

public class ACDataManager implements ACDataMgr {
}
