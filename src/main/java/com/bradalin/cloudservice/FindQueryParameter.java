/*
 * Find query with class and store type 1 whose keys object holds only "id" set to createTime.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;

class FindQueryParameter extends DStoreQueryParameter{
    private ACObject findParam = new ACObject();

    FindQueryParameter(long createTime){
        super(1, 1);   // find
        putKeys(findParam, "id", createTime);
        put("findParam", findParam);
    }
}
