/*
 * Mutable bean for a timer task whose fields each have a getter and setter. The time rule is kept
 * as three plain strings (timeZone, timeCycle, timePoint) that nothing here parses or validates.
 * createTime and modifyTime are strings as well, not parsed dates.
 */
package com.bradalin.service;

/**
 * A cloud timer task that calls a user service (see ACUserCommand) at the times given by the
 * time rule (timeZone, timeCycle, timePoint). A null time zone means the manager's zone.
 */
public class ACUserTask {
    /**
     * taskId stays 0 until setTaskId is called, so a task that was never stored carries 0 here.
     */
    private long taskId;
    private String name;
    private String description;
    private int status;
    private String timeZone;
    private String timeCycle;
    private String timePoint;
    /**
     * Null until setUserCommand is called; it holds the sub-domain, service name and request that
     * the task calls.
     */
    private ACUserCommand userCommand;
    private String createTime;
    private String modifyTime;

    /**
     * Leaves every field at its default (taskId and status 0, strings and userCommand null) so the
     * setters can fill the task step by step.
     */
    public ACUserTask() {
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

    public ACUserCommand getUserCommand() {
        return userCommand;
    }

    public void setUserCommand(ACUserCommand userCommand) {
        this.userCommand = userCommand;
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
