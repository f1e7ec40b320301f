/*
 * Sends requests to a cloud service to create, change, enable, disable, delete and list timed
 * tasks and groups of tasks for the logged-in account. Each public call checks login, and some
 * also check their arguments. It then fills an ACMsg with a request name and fields, marshals the
 * message into its own JSON payload, and passes it to the inherited sendReq. Calls that change
 * state wrap the caller's callback with an ACTaskEvent that records the action, target id, name
 * and whether the target is a single task or a group; read calls use the caller's callback
 * directly. Private converters turn ACUserTask into the nested ACObject layout the requests carry,
 * and turn reply objects back into tasks.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserCommand;
import com.bradalin.service.ACUserGroup;
import com.bradalin.service.ACUserTask;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Besides what ACBaseManager holds, its only state is the fallback time zone fixed at
 * construction.
 */
public class ACUserTimerManager extends ACBaseManager implements ACUserTimerMgr {
    /**
     * Fallback zone for tasks whose own time zone is null. Only its ID string is sent: a zone
     * built from "Europe/Berlin" puts "Europe/Berlin" into timeRule.timeZone.
     */
    private TimeZone timeZone;

    public ACUserTimerManager() {
        // Captures the JVM default zone once, when the manager is built, so later changes to the
        // default do not reach this instance.
        this(TimeZone.getDefault());
    }

    public ACUserTimerManager(TimeZone timeZone) {
        // The three values are passed to ACBaseManager unchanged and interpreted there.
        super("zc-timer-task", 1, false);
        // A zone must be supplied if any task will be sent without one, because the converters
        // then call getID on it.
        this.timeZone = timeZone;
    }


    /**
     * Creates one task on the server and hands the callback the task parsed from the reply. The
     * caller therefore gets the id, status, create and modify times the reply carries rather than
     * the object passed in.
     */
    @Override
    public void addTask(ACUserTask task, PayloadCallback<ACUserTask> callback) {
        // The event is built from the task before the login check, so even a NO_LOGIN failure is
        // reported through the wrapper. The id is whatever getTaskId returns before the request is
        // sent.
        final PayloadCallback callbackWrapper = new PayloadEventCallback<ACUserTask>(
                new ACTaskEvent("create", String.valueOf(task.getTaskId()), "uds", task.getName(), "single"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Every request starts from an ACMsg obtained with an empty string argument; the name set
        // next identifies the operation carried by the request.
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("addCloudTask");
        acMsg.put("task", getObjFromTask(task));
        // Marshalling must come after all fields are put, because the payload is a serialized
        // snapshot of the message at this point and later fields would not be in it.
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        // The listener receives the reply message; its payload is unmarshalled back into that same
        // message so the fields can then be read with get.
        sendReq(acMsg, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                    // The created task arrives under "task" in the layout getTaskFromObj expects.
                    // An unmarshal IOException becomes MARSHAL_ERROR instead of success.
                    ACObject taskObj = (ACObject) msg.get("task");
                    ACUserTask task = getTaskFromObj(taskObj);
                    callbackWrapper.success(task);
                } catch (IOException e) {
                    callbackWrapper.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }

            }
        });
    }

    /**
     * Sends the full task under "task" and its id separately under "taskId", because
     * getObjFromTask puts no id into the object. No reply body is read; the outcome goes to the
     * wrapped callback.
     */
    @Override
    public void modifyTask(ACUserTask task, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("modify", String.valueOf(task.getTaskId()), "uds", task.getName(), "single"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("updateCloudTask");
        acMsg.put("taskId", task.getTaskId());
        acMsg.put("task", getObjFromTask(task));
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);

    }

    /**
     * Enables a task by id. It is the only single-task call that validates the id: a taskId of 0
     * or -5 fails with INVALID_PARAMETERS before login is checked, and no request is sent.
     */
    @Override
    public void openTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("start", String.valueOf(taskId), "uds", null, "single"),
                callback
        );
        if (taskId <= 0) {
            eventCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("enableCloudTask");
        acMsg.put("taskId", taskId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);
    }

    /**
     * Mirrors openTask with the disable request but has no id check, so any long, including 0, is
     * sent as given.
     */
    @Override
    public void closeTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("stop", String.valueOf(taskId), "uds", null, "single"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("disableCloudTask");
        acMsg.put("taskId", taskId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);
    }

    /**
     * Same flow as closeTask with the delete request. The event carries a null name since only the
     * id is known.
     */
    @Override
    public void deleteTask(long taskId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("delete", String.valueOf(taskId), "uds", null, "single"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("delCloudTask");
        acMsg.put("taskId", taskId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);
    }

    /**
     * Reads the account's tasks. The caller's callback is used directly, so no event is built for
     * this read.
     */
    @Override
    public void listTasks(final PayloadCallback<List<ACUserTask>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("listCloudTasksByOwner");
        // Tasks are listed by owner: ownerType 2 is sent together with the user id stored in
        // preferences under "galbetia_private_userId". If no id is stored, 0 is sent as the owner.
        acMsg.put("ownerType", 2);
        acMsg.put("ownerId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0l));
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                    // A reply without "tasks" yields an empty list through getTasksFromObjs rather
                    // than an error.
                    List<ACObject> taskObjs = (List<ACObject>) msg.get("tasks");
                    callback.success(getTasksFromObjs(taskObjs));
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    /**
     * Creates a group holding several tasks in one request and returns the group rebuilt from the
     * reply, including the id the reply carries.
     */
    @Override
    public void addTaskGroup(ACUserGroup userGroup, PayloadCallback<ACUserGroup> callback) {
        final PayloadCallback callbackWrapper = new PayloadEventCallback<ACUserGroup>(
                new ACTaskEvent("create", userGroup.getGroupId(), "uds", userGroup.getGroupName(), "group"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // A group whose task list is null or empty is rejected before anything is sent. Login is
        // checked first, so a logged-out caller sees NO_LOGIN even for an empty group.
        if (userGroup == null || userGroup.getTasks() == null || userGroup.getTasks().size() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("addTaskGroup");
        // The tasks go through getObjsFromTasks, which leaves out "desc" when a task has none,
        // unlike getObjFromTask.
        acMsg.put("tasks", getObjsFromTasks(userGroup.getTasks()));
        acMsg.put("groupName", userGroup.getGroupName());
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, callbackWrapper, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    // Unmarshal failures return early here so the group lookup below never runs on
                    // a message that failed to parse.
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callbackWrapper.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                ACObject object = (ACObject) msg.get("group");
                // A reply that parses but has no "group" fails with ENTRY_EMPTY rather than
                // handing a null group to the caller.
                if (object == null) {
                    callbackWrapper.error(new ACException(ACException.ENTRY_EMPTY, "no group in reply"));
                    return;
                }
                String objId = (String) object.get("id");
                String groupName = (String) object.get("name");
                List<ACObject> tasks = (List<ACObject>) object.get("tasks");
                // The group id and name come from the reply's "id" and "name". Its tasks go
                // through getTasksFromObjs, so a missing task list gives a group with no tasks.
                ACUserGroup group = new ACUserGroup(objId, groupName, getTasksFromObjs(tasks));
                callbackWrapper.success(group);
            }
        });
    }

    /**
     * Replaces a group's name and task list by id. Besides a non-empty task list it requires a
     * non-null group id, which addTaskGroup does not.
     */
    @Override
    public void modifyTaskGroup(ACUserGroup userGroup, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("modify", userGroup.getGroupId(), "uds", userGroup.getGroupName(), "group"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        if (userGroup == null || userGroup.getGroupId() == null || userGroup.getTasks() == null || userGroup.getTasks().size() <= 0) {
            eventCallback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("updateTaskGroup");
        acMsg.put("groupId", userGroup.getGroupId());
        acMsg.put("tasks", getObjsFromTasks(userGroup.getTasks()));
        acMsg.put("groupName", userGroup.getGroupName());
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);

    }

    /**
     * Lists groups for the same owner key as listTasks: the owner id from preferences and
     * ownerType 2. It reports to the caller's callback without an event.
     */
    @Override
    public void listTaskGroups(final PayloadCallback<List<ACUserGroup>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("listTaskGroups");
        acMsg.put("ownerId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0l));
        acMsg.put("ownerType", 2);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                List<ACUserGroup> groupList = new ArrayList<>();
                List<ACObject> objects = (List<ACObject>) msg.get("groups");
                // A reply without "groups" is a success with an empty list, not an error.
                if (objects == null) {
                    callback.success(groupList);
                    return;
                }
                // Each group is rebuilt the same way as in addTaskGroup, and the list keeps reply
                // order.
                for (ACObject g : objects) {
                    String objId = (String) g.get("id");
                    String name = (String) g.get("name");
                    List<ACObject> tasks = (List<ACObject>) g.get("tasks");
                    ACUserGroup group = new ACUserGroup(objId, name, getTasksFromObjs(tasks));
                    groupList.add(group);
                }
                callback.success(groupList);
            }
        });
    }

    /**
     * Fetches one group by id for reading, with no event wrapper. The id is not checked locally.
     */
    @Override
    public void getTaskGroup(String groupId, final PayloadCallback<ACUserGroup> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("getTaskGroup");
        acMsg.put("groupId", groupId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                ACObject group = (ACObject) msg.get("group");
                if (group == null) {
                    callback.error(new ACException(ACException.ENTRY_EMPTY, "no group in reply"));
                    return;
                }
                String id = (String) group.get("id");
                String groupName = (String) group.get("name");
                List<ACObject> tasks = (List<ACObject>) group.get("tasks");
                ACUserGroup userGroup = new ACUserGroup(id, groupName, getTasksFromObjs(tasks));
                callback.success(userGroup);
            }
        });
    }

    /**
     * Deletes a group by id and reports through a "delete" group event. Like the other group-by-id
     * calls, it checks only login.
     */
    @Override
    public void deleteTaskGroup(String groupId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("delete", groupId, "uds", null, "group"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("delTaskGroup");
        acMsg.put("groupId", groupId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);
    }

    /**
     * Sends the enable request for a group by id and reports through a "start" group event.
     */
    @Override
    public void openTaskGroup(String groupId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("start", groupId, "uds", null, "group"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("enableTaskGroup");
        acMsg.put("groupId", groupId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);

    }

    /**
     * Counterpart of openTaskGroup: it sends the disable request and reports through a "stop"
     * event.
     */
    @Override
    public void closeTaskGroup(String groupId, VoidCallback callback) {
        final VoidCallback eventCallback = new VoidEventCallback(
                new ACTaskEvent("stop", groupId, "uds", null, "group"),
                callback
        );
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg("");
        acMsg.setName("disableTaskGroup");
        acMsg.put("groupId", groupId);
        try {
            byte[] bytes = ACObjectMarshaller.marshal(acMsg);
            acMsg.setPayload(bytes, "text/json");
        } catch (IOException e) {
        }
        sendReq(acMsg, eventCallback);
    }


    /**
     * Builds the request shape for one task: name, desc, a timeRule with timeZone, timeCycle and
     * timePoint, and a command named "uds-command". That command's udsCmd holds an optional
     * subDomain, plus service, method and params. For a request message named "setLight", method
     * becomes "setLight" and params is that message itself. The task needs a non-null user command
     * with a non-null request.
     */
    private ACObject getObjFromTask(ACUserTask task) {
        ACObject object = new ACObject();
        object.put("name", task.getName());
        object.put("desc", task.getDescription());
        ACObject timeRule = new ACObject();
        // The task's own zone string wins; only when it is null does the manager's zone supply its
        // ID.
        if (task.getTimeZone() != null) {
            timeRule.put("timeZone", task.getTimeZone());
        } else {
            timeRule.put("timeZone", this.timeZone.getID());
        }
        timeRule.put("timeCycle", task.getTimeCycle());
        timeRule.put("timePoint", task.getTimePoint());
        object.put("timeRule", timeRule);
        ACObject command = new ACObject();
        command.put("name", "uds-command");
        ACObject udsCmd = new ACObject();
        // subDomain is left out when null, so a reply for this task reads it back as null.
        if(task.getUserCommand().getSubDomain() != null){
            udsCmd.put("subDomain", task.getUserCommand().getSubDomain());
        }
        udsCmd.put("service", task.getUserCommand().getServiceName());
        udsCmd.put("method", task.getUserCommand().getReq().getName());
        udsCmd.put("params", task.getUserCommand().getReq());
        command.put("udsCmd", udsCmd);
        object.put("command", command);
        return object;
    }

    /**
     * Inverse of getObjFromTask for one reply object. Besides the fields that were sent, it also
     * reads id, status, createTime and modifyTime.
     */
    private ACUserTask getTaskFromObj(ACObject object) {
        ACUserTask task = new ACUserTask();
        // The id arrives as a boxed Long and is unboxed by the cast, while status is read through
        // getLong; both end up in the task, with status narrowed to int.
        long taskId = (long) object.get("id");
        String name = (String) object.get("name");
        String desc = (String) object.get("desc");
        long status = object.getLong("status");
        task.setTaskId(taskId);
        task.setName(name);
        task.setDescription(desc);
        task.setStatus((int) status);
        ACObject rule = (ACObject) object.get("timeRule");
        String tiemeZone = (String) rule.get("timeZone");
        String timeCycle = (String) rule.get("timeCycle");
        String timePoint = (String) rule.get("timePoint");
        task.setTimeZone(tiemeZone);
        task.setTimeCycle(timeCycle);
        task.setTimePoint(timePoint);
        ACObject command = (ACObject) object.get("command");
        String cmdName = (String) command.get("name");
        // Only "uds-command" commands are rebuilt, and any other name leaves the task without a
        // user command. The request is recreated as a new ACMsg named after method, with the
        // object data of params copied in.
        if (cmdName.equals("uds-command")) {
            ACObject udsCmd = (ACObject) command.get("udsCmd");
            String subDomain = (String) udsCmd.get("subDomain");
            String service = (String) udsCmd.get("service");
            String method = (String) udsCmd.get("method");
            ACObject params = (ACObject) udsCmd.get("params");
            ACMsg msg = new ACMsg();
            msg.setName(method);
            msg.setObjectData(params.getObjectData());
            ACUserCommand userCommand = new ACUserCommand(subDomain, service, msg);
            task.setUserCommand(userCommand);
        }
        task.setCreateTime(object.getString("createTime"));
        task.setModifyTime(object.getString("modifyTime"));
        return task;
    }

    /**
     * Produces the same layout as getObjFromTask for each task in order, except that "desc" is
     * omitted when null. Callers pass only lists their checks found non-empty.
     */
    private List<ACObject> getObjsFromTasks(List<ACUserTask> tasks) {
        List<ACObject> objectList = new ArrayList<>();
        for (ACUserTask task : tasks) {
            ACObject object = new ACObject();
            object.put("name", task.getName());
            if (task.getDescription() != null) {
                object.put("desc", task.getDescription());
            }
            ACObject timeRule = new ACObject();
            if (task.getTimeZone() == null) {
                timeRule.put("timeZone", this.timeZone.getID());
            } else {
                timeRule.put("timeZone", task.getTimeZone());
            }

            timeRule.put("timeCycle", task.getTimeCycle());
            timeRule.put("timePoint", task.getTimePoint());
            object.put("timeRule", timeRule);
            ACObject command = new ACObject();
            command.put("name", "uds-command");
            ACObject udsCmd = new ACObject();
            if(task.getUserCommand().getSubDomain() != null){
                udsCmd.put("subDomain", task.getUserCommand().getSubDomain());
            }
            udsCmd.put("service", task.getUserCommand().getServiceName());
            udsCmd.put("method", task.getUserCommand().getReq().getName());
            udsCmd.put("params", task.getUserCommand().getReq());
            command.put("udsCmd", udsCmd);
            object.put("command", command);
            objectList.add(object);
        }
        return objectList;
    }

    /**
     * List form of getTaskFromObj, used for list and group replies. A null list gives an empty
     * list, so replies without tasks still produce a result.
     */
    private List<ACUserTask> getTasksFromObjs(List<ACObject> objs) {
        List<ACUserTask> tasks = new ArrayList<>();
        if (objs == null) {
            return tasks;
        }
        for (ACObject object : objs) {
            ACUserTask task = new ACUserTask();
            long taskId = (long) object.get("id");
            String name = (String) object.get("name");
            String desc = (String) object.get("desc");
            // Here status is read by casting the boxed value to long rather than through getLong,
            // then narrowed to int on the task.
            long status = (long) object.get("status");
            ACObject timeRule = (ACObject) object.get("timeRule");
            String timeZone = (String) timeRule.get("timeZone");
            String timeCycle = (String) timeRule.get("timeCycle");
            String timePoint = (String) timeRule.get("timePoint");
            task.setTaskId(taskId);
            task.setName(name);
            task.setDescription(desc);
            task.setTimeZone(timeZone);
            task.setTimeCycle(timeCycle);
            task.setTimePoint(timePoint);
            task.setStatus((int) status);
            ACObject command = (ACObject) object.get("command");
            String cmdName = (String) command.get("name");
            // Same command rule as getTaskFromObj: only a command named "uds-command" yields a
            // user command.
            if (cmdName.equals("uds-command")) {
                ACObject udsCmd = (ACObject) command.get("udsCmd");
                String subDomain = (String) udsCmd.get("subDomain");
                String service = (String) udsCmd.get("service");
                String method = (String) udsCmd.get("method");
                ACObject params = (ACObject) udsCmd.get("params");
                ACMsg msg = new ACMsg();
                msg.setName(method);
                msg.setObjectData(params.getObjectData());
                ACUserCommand userCommand = new ACUserCommand(subDomain, service, msg);
                task.setUserCommand(userCommand);
            }
            // createTime and modifyTime are read with getString and stored on the task unchanged.
            task.setCreateTime(object.getString("createTime"));
            task.setModifyTime(object.getString("modifyTime"));

            tasks.add(task);
        }
        return tasks;
    }
}
