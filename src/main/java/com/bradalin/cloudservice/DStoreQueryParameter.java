/*
 * Data store query message that sets classType and storeType; putKeys stores one key and value as
 * a fresh "keys" object, replacing any earlier one on param.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

class DStoreQueryParameter extends ACMsg{

    protected DStoreQueryParameter(int classType, int storeType){
        put("classType", classType);
        put("storeType", storeType);
    }

    protected void putKeys(ACObject param, String key, Object value) {
        ACObject acObject = new ACObject();
        acObject.put(key, value);
        param.put("keys", acObject);
    }
}
