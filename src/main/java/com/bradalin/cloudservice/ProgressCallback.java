package com.bradalin.cloudservice;

/**
 * 进度回调
 */
public interface ProgressCallback {

    /**
     * 进度回调
     * @param progress 进度
     */
    void progress(double progress);
}
