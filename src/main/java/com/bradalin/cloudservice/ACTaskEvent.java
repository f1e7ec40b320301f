/*
 * Builds an apm_app_task event that records a task operation and its target, type, and optionally
 * id and name.
 */
package com.bradalin.cloudservice;

import org.json.JSONException;

class ACTaskEvent extends ACEvent {
    static final String DEVICE = "device";
    static final String GROUP = "group";
    static final String UDS = "uds";
    static final String CREATE = "create";
    static final String MODIFY = "modify";
    static final String DELETE = "delete";
    static final String START = "start";
    static final String STOP = "stop";
    static final String SINGLE = "single";

    /**
     * dest and task_type are always put, task_id and task_name only when non-null; a JSONException
     * is printed, keeping the fields put before it.
     */
    ACTaskEvent(String taskOperation, String taskId, String dest, String taskName, String taskType) {
        super("apm_app_task", taskOperation, null);
        try{
            data.put("dest", dest);
            if(taskId != null){
                data.put("task_id", taskId);
            }
            if(taskName != null){
                data.put("task_name", taskName);
            }
            data.put("task_type", taskType);
        }catch (JSONException e){
           e.printStackTrace();
        }
    }
}
