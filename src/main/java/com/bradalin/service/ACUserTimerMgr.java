/*
 * Asynchronous management of user timer tasks and of groups of tasks. Tasks are addressed by a
 * long taskId and groups by a String groupId. The add methods return the stored object through a
 * PayloadCallback, while the modify, open, close and delete methods report only success or failure
 * through a VoidCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACUserTimerMgr {

    void addTask(ACUserTask task, PayloadCallback<ACUserTask> callback);

    void modifyTask(ACUserTask task, VoidCallback callback);

    void openTask(long taskId, VoidCallback callback);

    void closeTask(long taskId, VoidCallback callback);

    void deleteTask(long taskId, VoidCallback callback);

    void listTasks(PayloadCallback<List<ACUserTask>> callback);

    void addTaskGroup(ACUserGroup userGroup, PayloadCallback<ACUserGroup> callback);

    void modifyTaskGroup(ACUserGroup userGroup, VoidCallback callback);

    void listTaskGroups(PayloadCallback<List<ACUserGroup>> callback);

    void getTaskGroup(String groupId, PayloadCallback<ACUserGroup> callback);

    void deleteTaskGroup(String groupId, VoidCallback callback);

    void openTaskGroup(String groupId, VoidCallback callback);

    void closeTaskGroup(String groupId, VoidCallback callback);
}
