/*
 * Holds a server error body parsed from JSON by Gson and turns it into an ACException carrying its
 * code, error and description.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.Gson;

class ResponseError {

    String error;
    String description;

    int errorCode;

    static ResponseError parse(String body) {
        Gson gson = new Gson();
        return gson.fromJson(body, ResponseError.class);
    }

    ACException getException() {
        return new ACException(errorCode, error, description);
    }
}
