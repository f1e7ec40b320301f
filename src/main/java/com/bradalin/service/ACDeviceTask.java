/*
 * A mutable, Serializable bean for a device timer task, built with the no-argument constructor and
 * filled through setters. It carries an id, a name, a description, a tag, a status and the time
 * rule strings. It also holds the device message to send and the create and modify times as
 * strings. None of the setters validate their input.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * A cloud timer task that sends a device message at the times given by the time rule
 * (timeZone, timeCycle, timePoint). A null time zone means the manager's zone.
 */
public class ACDeviceTask implements Serializable {

    /**
     * A fixed serialVersionUID ties the serialized form to this value; changing it makes tasks
     * serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 0x1000012;

    private long taskId;
    private String name;
    private String description;
    private String tag;
    /**
     * Status is a plain int with no range enforced here.
     */
    private int status;
    private String timeZone;
    private String timeCycle;
    private String timePoint;
    /**
     * Being a non-transient field, a non-null deviceMsg is serialized with the task, so it must
     * itself be serializable or writing the task fails.
     */
    private ACDeviceMsg deviceMsg;
    /**
     * Create and modify times are stored as strings and never parsed here.
     */
    private String createTime;
    private String modifyTime;

    public ACDeviceTask() {
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeCycle() {
        return timeCycle;
    }

    public void setTimeCycle(String timeCycle) {
        this.timeCycle = timeCycle;
    }

    public String getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(String timePoint) {
        this.timePoint = timePoint;
    }

    public ACDeviceMsg getDeviceMsg() {
        return deviceMsg;
    }

    public void setDeviceMsg(ACDeviceMsg deviceMsg) {
        this.deviceMsg = deviceMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
