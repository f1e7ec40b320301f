/*
 * Callback for operations that end in success without a result.
 */
package com.bradalin.cloudservice;

public abstract class VoidCallback extends BaseCallback {

    /**
     * 成功的回调
     */
    public abstract void success();
}
