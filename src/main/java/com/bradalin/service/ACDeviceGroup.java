/*
 * Serializable group of ACDeviceTask entries under a name and an optional group id.
 */
package com.bradalin.service;

import java.io.Serializable;
import java.util.List;

public class ACDeviceGroup implements Serializable {

    private static final long serialVersionUID = 0x1000006;

    protected String groupId;
    protected String groupName;
    protected List<ACDeviceTask> tasks;

    /**
     * Leaves groupId null. The tasks list is kept by reference, so later changes to the caller's
     * list show through getTasks.
     */
    public ACDeviceGroup(String groupName, List<ACDeviceTask> tasks) {
        this.groupName = groupName;
        this.tasks = tasks;
    }

    public ACDeviceGroup(String groupId, String groupName, List<ACDeviceTask> tasks) {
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

    public List<ACDeviceTask> getTasks() {
        return tasks;
    }
}
