package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Device activation and lookup against the cloud.
 */
public interface ACDeviceMgr {

    /**
     * 激活设备
     * @param serialNumber 序列号
     * @param device 激活信息
     * @param cb  回调函数
     */
    void activateDevice(String serialNumber, ACDeviceActive device, VoidCallback cb);

    /**
     * 获取设备信息
     * @param filter      可查询字段： subDomainId, physicalDeviceId
     * @param payloadCallback 回调函数, 参数中的ACDevice的subDomain和user为空，需要通过获取userDevice获取
     */
    void getDeviceInfo(String filter, String select, PayloadCallback<ACDevice> payloadCallback);
}
