/*
 * Callback that receives the reply message of a sent request.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

public interface ACMsgListener {
    void finish(ACMsg res);
}
