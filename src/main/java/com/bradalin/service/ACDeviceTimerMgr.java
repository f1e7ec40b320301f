/*
 * Declares timer management for single ACDeviceTask items and for ACDeviceGroup sets. Each
 * supports open, close, add, modify, delete and list, and a single group can also be fetched by
 * id.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Single tasks are addressed by taskId and groups by groupId; results arrive through the
 * callbacks.
 */
public interface ACDeviceTimerMgr {

    void openTask(long taskId, VoidCallback voidCallback);

    void closeTask(long taskId, VoidCallback voidCallback);

    void deleteTask(long taskId, VoidCallback voidCallback);

    /**
     * The callback delivers an ACDeviceTask, while modifyTask only reports completion.
     */
    void addTask(ACDeviceTask task, PayloadCallback<ACDeviceTask> callback);

    void modifyTask(ACDeviceTask task, VoidCallback callback);

    void listTasks(PayloadCallback<List<ACDeviceTask>> payloadCallback);

    void openTaskGroup(String groupId, VoidCallback voidCallback);

    void closeTaskGroup(String groupId, VoidCallback voidCallback);

    /**
     * Fetches one group by id, delivered as an ACDeviceGroup. listTaskGroups returns a list of
     * groups instead.
     */
    void getTaskGroupInfoById(String groupId, PayloadCallback<ACDeviceGroup> payloadCallback);

    void deleteTaskGroup(String groupId, VoidCallback voidCallback);

    /**
     * Like addTask, this returns the group through the callback. modifyTaskGroup only reports
     * completion.
     */
    void addTaskGroup(ACDeviceGroup group, PayloadCallback<ACDeviceGroup> payloadCallback);

    void listTaskGroups(PayloadCallback<List<ACDeviceGroup>> payloadCallback);

    void modifyTaskGroup(ACDeviceGroup group, VoidCallback voidCallback);
}
