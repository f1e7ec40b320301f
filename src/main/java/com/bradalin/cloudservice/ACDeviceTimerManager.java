/*
 * Manages timed cloud tasks and task groups for one device, whose id is fixed at construction and
 * written into every task command and list query. Each public method follows the same steps: wrap
 * the caller's callback with an ACTaskEvent when the operation changes state, reject the call if
 * no account is logged in or a parameter is invalid, build a named ACMsg, marshal it into a
 * text/json payload, and pass it to sendReq. Replies that carry data are unmarshalled from their
 * payload into the message before fields are read. The private helpers convert between
 * ACDeviceTask and the nested ACObject form (task, timeRule, command, deviceCmd) in both
 * directions.
 */
package com.bradalin.cloudservice;

import android.util.Base64;

import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ACDeviceTimerManager extends ACBaseManager implements ACDeviceTimerMgr {
    /**
     * Owner of every task built here, written as deviceCmd.deviceId, and the ownerId of the task
     * and group list queries; listTaskGroups rejects it when zero or negative.
     */
    private long deviceId;
    /**
     * Fallback zone: its ID is sent for any task whose own time zone is null, in both
     * getObjFromTask and getObjsFromTasks.
     */
    private TimeZone timeZone;

    /**
     * Takes the JVM default time zone at construction time; later changes to the default do not
     * affect this manager.
     */
    public ACDeviceTimerManager(long deviceId) {
        this(deviceId, TimeZone.getDefault());
    }

    public ACDeviceTimerManager(long deviceId, TimeZone timeZone) {
        super("zc-timer-task", 1, false);
        this.deviceId = deviceId;
        this.timeZone = timeZone;
    }

    @Override
    public void addTask(ACDeviceTask task, PayloadCallback<ACDeviceTask> callback) {
        // The wrapper is built before any check, so the login failure below also reaches the
        // caller through it, together with a create event made from the task's id and name.
        final PayloadCallback<ACDeviceTask> callbackWrapper = new PayloadEventCallback<ACDeviceTask>(
                new ACTaskEvent("create", String.valueOf(task.getTaskId()), "device", task.getName(), "single"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        // Timer requests use an empty subDomain, while ACDeviceManager passes the caller's
        // subDomain.
        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("addCloudTask");
        msg.put("task", getObjFromTask(task));
        try {
            // The message's own fields are serialized and set back as its payload with type
            // text/json; if serialization throws, the request is still sent.
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                try {
                    // Fills acMsg from its payload; the get calls below read the fields produced
                    // here, and a parse failure ends with MARSHAL_ERROR instead of success.
                    ACObjectMarshaller.unmarshal(acMsg, acMsg.getPayload());
                } catch (IOException e) {
                    callbackWrapper.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }

                // The task is rebuilt from the reply, so the caller receives values only the reply
                // holds, such as the id, status and create and modify times, rather than its own
                // input.
                ACObject obj = (ACObject) acMsg.get("task");
                ACDeviceTask deviceTask = getTaskFromObj(obj);
                callbackWrapper.success(deviceTask);
            }
        });
    }

    @Override
    public void modifyTask(ACDeviceTask task, final VoidCallback callback) {
        // Same wrapping pattern as addTask, with a modify event; the VoidEventCallback receives
        // the outcome in place of the caller's callback.
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("modify", String.valueOf(task.getTaskId()), "device", task.getName(), "single"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("updateCloudTask");
        // The id is sent at top level next to the task body, since getObjFromTask writes no id
        // into the task object.
        msg.put("taskId", task.getTaskId());
        msg.put("task", getObjFromTask(task));
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        // No listener is passed, so nothing is read from the reply.
        sendReq(msg, eventCallback);
    }

    @Override
    public void openTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("start", String.valueOf(taskId), "device", null, "single"),
                callback);
        // Of the single-task operations, only openTask checks the id; this runs before the login
        // check, so an id of 0 or less reports INVALID_PARAMETERS even when logged out.
        if (taskId <= 0) {
            eventCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("enableCloudTask");
        msg.put("taskId", taskId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    @Override
    public void closeTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("stop", String.valueOf(taskId), "device", null, "single"),
                callback);
        // Same flow as openTask but without the id check, so a non-positive id is sent as given.
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("disableCloudTask");
        msg.put("taskId", taskId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    @Override
    public void deleteTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("delete", String.valueOf(taskId), "device", null, "single"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("delCloudTask");
        msg.put("taskId", taskId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    @Override
    public void listTasks(final PayloadCallback<List<ACDeviceTask>> callback) {
        // Read-only calls such as this one use the caller's callback directly, with no task event.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("listCloudTasksByOwner");
        // The same ownerType and ownerId pair is sent by listTaskGroups; ownerId is this manager's
        // device id.
        msg.put("ownerType", 1);
        msg.put("ownerId", deviceId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                try {
                    ACObjectMarshaller.unmarshal(acMsg, acMsg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }

                @SuppressWarnings("unchecked")
                List<ACObject> obj = (List<ACObject>) acMsg.get("tasks");
                callback.success(getTasksFromObjs(obj));
            }
        });
    }

    @Override
    public void addTaskGroup(ACDeviceGroup group, final PayloadCallback<ACDeviceGroup> callback) {
        // Group events carry the group id string itself and the kind "group", where single-task
        // events carry String.valueOf(taskId) and "single".
        final PayloadCallback<ACDeviceGroup> callbackWrapper = new PayloadEventCallback<ACDeviceGroup>(
                new ACTaskEvent("create", group.getGroupId(), "device", group.getGroupName(), "group"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        // A group needs at least one task; a null or empty list fails with INVALID_PARAMETERS
        // after the login check, and nothing is sent.
        if (group.getTasks() == null || group.getTasks().size() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("addTaskGroup");
        // Tasks are converted with getObjsFromTasks, which leaves desc out when it is null, unlike
        // getObjFromTask.
        msg.put("tasks", getObjsFromTasks(group.getTasks()));
        msg.put("groupName", group.getGroupName());
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                try {
                    ACObjectMarshaller.unmarshal(acMsg, acMsg.getPayload());
                } catch (IOException e) {
                    callbackWrapper.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                ACObject obj = (ACObject) acMsg.get("group");
                // A reply without a group object is reported as ENTRY_EMPTY instead of building an
                // ACDeviceGroup from missing fields.
                if (obj == null) {
                    callbackWrapper.error(new ACException(ACException.ENTRY_EMPTY, "no group in reply"));
                    return;
                }
                String groupId = (String) obj.get("id");
                String groupName = (String) obj.get("name");
                @SuppressWarnings("unchecked")
                List<ACObject> taskObjs = (List<ACObject>) obj.get("tasks");
                ACDeviceGroup g = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(taskObjs));
                callbackWrapper.success(g);
            }
        });
    }

    @Override
    public void modifyTaskGroup(ACDeviceGroup group, final VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("modify", group.getGroupId(), "device", group.getGroupName(), "group"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        // Requires a group id and at least one task; it runs after the login check, so a
        // logged-out caller gets NO_LOGIN first.
        if (group == null || group.getGroupId() == null || group.getTasks() == null || group.getTasks().size() <= 0) {
            eventCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("updateTaskGroup");
        msg.put("groupId", group.getGroupId());
        msg.put("tasks", getObjsFromTasks(group.getTasks()));
        msg.put("groupName", group.getGroupName());
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, eventCallback);
    }

    @Override
    public void listTaskGroups(final PayloadCallback<List<ACDeviceGroup>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        // Runs after the login check; a manager built with a device id of 0 or less gets
        // INVALID_PARAMETERS here and sends nothing.
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("listTaskGroups");
        msg.put("ownerId", deviceId);
        msg.put("ownerType", 1);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                try {
                    ACObjectMarshaller.unmarshal(acMsg, acMsg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ACObject> groupObjs = (List<ACObject>) acMsg.get("groups");
                List<ACDeviceGroup> groups = new ArrayList<ACDeviceGroup>();
                // A reply without groups still succeeds with an empty list; each group's tasks go
                // through getTasksFromObjs, which also treats a null task list as empty.
                if (groupObjs != null) {
                    for (ACObject obj : groupObjs) {
                        String groupId = (String) obj.get("id");
                        String groupName = (String) obj.get("name");
                        @SuppressWarnings("unchecked")
                        List<ACObject> taskObjs = (List<ACObject>) obj.get("tasks");
                        ACDeviceGroup group = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(taskObjs));
                        groups.add(group);
                    }
                }
                callback.success(groups);
            }
        });
    }

    @Override
    public void getTaskGroupInfoById(String groupId, final PayloadCallback<ACDeviceGroup> callback) {
        // No task event is attached here, because the request only reads a group.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("getTaskGroup");
        msg.put("groupId", groupId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}

        sendReq(msg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg acMsg) {
                try {
                    ACObjectMarshaller.unmarshal(acMsg, acMsg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                ACObject groupObj = (ACObject) acMsg.get("group");
                // Same empty-reply rule as addTaskGroup: a missing group object becomes
                // ENTRY_EMPTY.
                if (groupObj == null) {
                    callback.error(new ACException(ACException.ENTRY_EMPTY, "no group in reply"));
                    return;
                }
                String groupId = (String) groupObj.get("id");
                String groupName = (String) groupObj.get("name");
                @SuppressWarnings("unchecked")
                List<ACObject> taskObjs = (List<ACObject>) groupObj.get("tasks");
                ACDeviceGroup group = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(taskObjs));
                callback.success(group);
            }
        });
    }

    @Override
    public void deleteTaskGroup(String groupId, VoidCallback callback) {
        // The event name carries no group name, since only the id is known here.
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("delete", groupId, "device", null, "group"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("delTaskGroup");
        msg.put("groupId", groupId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    @Override
    public void openTaskGroup(String groupId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("start", groupId, "device", null, "group"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("enableTaskGroup");
        msg.put("groupId", groupId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    @Override
    public void closeTaskGroup(String groupId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("stop", groupId, "device", null, "group"),
                callback);
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));

            return;
        }

        ACMsg msg = ACMsg.getACMsg("");
        msg.setName("disableTaskGroup");
        msg.put("groupId", groupId);
        try {
            byte[] payload = ACObjectMarshaller.marshal(msg);
            msg.setPayload(payload, "text/json");
        } catch (IOException e) {}
        sendReq(msg, eventCallback);
    }

    /**
     * Builds the nested request form: taskObj holds name, desc and tag, a timeRule with zone,
     * cycle and point, and a command whose deviceCmd carries this manager's deviceId, the message
     * code as a decimal string and the raw content bytes. For example, code 68 is sent as "68" and
     * getTaskFromObj parses it back with Integer.valueOf. The task must have a device message,
     * because getDeviceMsg() is dereferenced without a check.
     */
    private ACObject getObjFromTask(ACDeviceTask task) {
        ACObject taskObj = new ACObject();
        taskObj.put("name", task.getName());
        taskObj.put("desc", task.getDescription());
        taskObj.put("tag", task.getTag());
        ACObject timeRule = new ACObject();
        // fall back to the manager's time zone when the task has none
        if (task.getTimeZone() != null) {
            timeRule.put("timeZone", task.getTimeZone());
        } else {
            timeRule.put("timeZone", timeZone.getID());
        }
        timeRule.put("timeCycle", task.getTimeCycle());
        timeRule.put("timePoint", task.getTimePoint());
        taskObj.put("timeRule", timeRule);
        ACObject command = new ACObject();
        command.put("name", "device-command");
        ACObject deviceCmd = new ACObject();
        deviceCmd.put("deviceId", deviceId);
        deviceCmd.put("code", String.valueOf(task.getDeviceMsg().getCode()));
        deviceCmd.put("binary", task.getDeviceMsg().getContent());
        command.put("deviceCmd", deviceCmd);
        taskObj.put("command", command);
        return taskObj;
    }

    /**
     * Reverse of getObjFromTask for one reply object. The Long cast of id and the reads inside
     * timeRule and command assume those entries exist, and status is read as a long and narrowed
     * to int.
     */
    private ACDeviceTask getTaskFromObj(ACObject obj) {
        ACDeviceTask task = new ACDeviceTask();
        long taskId = (Long) obj.get("id");
        String name = (String) obj.get("name");
        String desc = (String) obj.get("desc");
        String tag = (String) obj.get("tag");
        long status = obj.getLong("status");

        task.setTaskId(taskId);
        task.setName(name);
        task.setDescription(desc);
        task.setTag(tag);
        task.setStatus((int) status);

        ACObject timeRuleObj = (ACObject) obj.get("timeRule");
        String tz = (String) timeRuleObj.get("timeZone");
        String cycle = (String) timeRuleObj.get("timeCycle");
        String point = (String) timeRuleObj.get("timePoint");
        task.setTimeZone(tz);
        task.setTimeCycle(cycle);
        task.setTimePoint(point);

        ACObject command = (ACObject) obj.get("command");
        String cmdName = (String) command.get("name");
        // Only a command named device-command is decoded; any other name leaves the task without a
        // device message.
        if (cmdName.equals("device-command")) {
            ACObject deviceCmd = (ACObject) command.get("deviceCmd");
            String code = (String) deviceCmd.get("code");
            // The reply carries the command bytes as a Base64 string, decoded with Android's
            // DEFAULT flags; the code string goes back to an int with Integer.valueOf.
            byte[] binary = Base64.decode(deviceCmd.getString("binary"), Base64.DEFAULT);
            task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), binary));
        }
        String createTime = obj.getString("createTime");
        String modifyTime = obj.getString("modifyTime");
        task.setCreateTime(createTime);
        task.setModifyTime(modifyTime);
        return task;
    }

    /**
     * Applies the getObjFromTask mapping to each task in order, with the same time-zone fallback,
     * except that desc is written only when it is non-null.
     */
    private List<ACObject> getObjsFromTasks(List<ACDeviceTask> tasks) {
        List<ACObject> objList = new ArrayList<ACObject>();
        for (ACDeviceTask task : tasks) {
            ACObject taskObj = new ACObject();
            taskObj.put("name", task.getName());
            if (task.getDescription() != null)
                taskObj.put("desc", task.getDescription());
            taskObj.put("tag", task.getTag());
            ACObject timeRule = new ACObject();
            if (task.getTimeZone() == null) {
                timeRule.put("timeZone", timeZone.getID());
            } else {
                timeRule.put("timeZone", task.getTimeZone());
            }
            timeRule.put("timeCycle", task.getTimeCycle());
            timeRule.put("timePoint", task.getTimePoint());
            taskObj.put("timeRule", timeRule);
            ACObject command = new ACObject();
            ACObject deviceCmd = new ACObject();
            deviceCmd.put("deviceId", deviceId);
            deviceCmd.put("code", String.valueOf(task.getDeviceMsg().getCode()));
            deviceCmd.put("binary", task.getDeviceMsg().getContent());
            command.put("name", "device-command");
            command.put("deviceCmd", deviceCmd);
            taskObj.put("command", command);

            objList.add(taskObj);
        }
        return objList;
    }

    /**
     * A null input gives an empty list. For each element it follows getTaskFromObj, except that
     * status is cast directly from Long instead of being read with getLong.
     */
    private List<ACDeviceTask> getTasksFromObjs(List<ACObject> objs) {
        List<ACDeviceTask> tasks = new ArrayList<ACDeviceTask>();
        if (objs != null) {
            for (ACObject obj : objs) {
                ACDeviceTask task = new ACDeviceTask();
                long taskId = (Long) obj.get("id");
                String name = (String) obj.get("name");
                String desc = (String) obj.get("desc");
                String tag = (String) obj.get("tag");
                long status = (Long) obj.get("status");
                ACObject timeRuleObj = (ACObject) obj.get("timeRule");
                String tz = (String) timeRuleObj.get("timeZone");
                String cycle = (String) timeRuleObj.get("timeCycle");
                String point = (String) timeRuleObj.get("timePoint");

                task.setTaskId(taskId);
                task.setName(name);
                task.setDescription(desc);
                task.setTag(tag);
                task.setTimeZone(tz);
                task.setTimeCycle(cycle);
                task.setTimePoint(point);
                task.setStatus((int) status);
                ACObject command = (ACObject) obj.get("command");
                String cmdName = (String) command.get("name");
                if (cmdName.equals("device-command")) {
                    ACObject deviceCmd = (ACObject) command.get("deviceCmd");
                    String code = (String) deviceCmd.get("code");
                    byte[] binary = Base64.decode(deviceCmd.getString("binary"), Base64.DEFAULT);
                    task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), binary));
                }
                String createTime = obj.getString("createTime");
                String modifyTime = obj.getString("modifyTime");
                task.setCreateTime(createTime);
                task.setModifyTime(modifyTime);
                tasks.add(task);
            }
        }
        return tasks;
    }
}
