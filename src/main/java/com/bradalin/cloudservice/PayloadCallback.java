package com.bradalin.cloudservice;

/**
 * Typed success counterpart of VoidCallback.
 */
public abstract class PayloadCallback<T> extends BaseCallback {
    /**
     * 成功的回调
     *
     * @param payload 回调数据
     */
    public abstract void success(T payload);
}
