package com.bradalin.service;

import java.util.List;

/**
 * A named set of user tasks; groupId stays null until the cloud assigns one.
 */
public class ACUserGroup {
    private String groupId;
    private String groupName;
    /**
     * Kept by reference, not copied; a null list stays null.
     */
    private List<ACUserTask> tasks;

    /**
     * For a group that has no cloud id yet.
     */
    public ACUserGroup(String groupName, List<ACUserTask> tasks) {
        this(null, groupName, tasks);
    }

    public ACUserGroup(String groupId, String groupName, List<ACUserTask> tasks) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.tasks = tasks;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<ACUserTask> getTasks() {
        return tasks;
    }
}
