/*
 * Holds one reportable event: a fixed name, a data object with the event_type, and a result object
 * with the error state, which error() can rewrite after construction.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

import org.json.JSONException;
import org.json.JSONObject;

class ACEvent {
    final String name;
    final JSONObject data = new JSONObject();
    final JSONObject result = new JSONObject();
    String subDomain;
    Long deviceId;
    String physicalDeviceId;

    ACEvent(String name, String event, ACException error) {
        this.name = name;
        try {
            data.put("event_type", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        error(error);
    }

    JSONObject getData() {
        return data;
    }

    public void error(ACException error) {
        try {
            // A null error resets the result to error_code 0 and removes error and description, so
            // an event that failed earlier can be marked successful.
            if (error != null) {
                result.put("error_code", error.getErrorCode());
                result.put("error", error.getMessage());
                result.put("description", error.getDescription());
            } else {
                result.put("error_code", 0);
                result.remove("error");
                result.remove("description");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
