/*
 * Declares feedback submission: an ACFeedback goes out and a VoidCallback reports the result.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

public interface ACFeedbackMgr {

    void submitFeedback(ACFeedback acFeedback, VoidCallback callback);

}
