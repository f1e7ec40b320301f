package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.io.File;

/**
 * File upload and download; in-flight transfers are cancelled by the same path or ACFileInfo.
 */
public interface ACFileMgr {
    /**
     * 上传文件
     *
     * @param file     文件信息
     * @param progress 进度回调
     * @param callback 执行状态回调
     */
    void uploadFile(ACFileInfo file, ProgressCallback progress, VoidCallback callback); 

    /**
     * 下载文件内容到Byte数组
     *
     * @param filepath 文件路径
     * @param size     预期大小，0：全部
     * @param progress 下载进度回调
     * @param callback 执行状态回调
     */
    void downloadFile(String filepath, int size, ProgressCallback progress, PayloadCallback<byte[]> callback); 

    /**
     * 下载文件内容到本地
     *
     * @param localFile 保存到本地的文件对象
     * @param filepath  文件路径
     * @param size      预期大小，0：全部
     * @param progress  下载进度回调
     * @param callback  执行状态回调
     */
    void downloadFile(File localFile, String filepath, int size, ProgressCallback progress, VoidCallback callback); 

    /**
     * 获取下载路径
     * @param file     文件信息
     * @param duration 有效期
     * @param callback 执行状态回调
     */
    void getDownloadUrl(ACFileInfo file, long duration, PayloadCallback<String> callback); 

    /**
     * 取消下载
     * @param filepath 文件路径
     */
    void cancelDownload(String filepath); 

    /**
     * 取消上传
     * @param file 文件信息
     */
    void cancelUpload(ACFileInfo file); 
}
