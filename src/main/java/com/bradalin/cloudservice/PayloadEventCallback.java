/*
 * Wraps a caller's PayloadCallback so that each outcome is first tracked as the given event, with
 * the exception recorded on error, and then forwarded to the wrapped callback.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

class PayloadEventCallback<T> extends PayloadCallback<T> {
    private final PayloadCallback<T> callback;
    private final ACEvent event;

    PayloadEventCallback(ACEvent event, PayloadCallback<T> callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void error(ACException exception) {
        event.error(exception);
        AC.sEventManager.track(event);
        callback.error(exception);
    }

    @Override
    public void success(T payload) {
        AC.sEventManager.track(event);
        callback.success(payload);
    }
}
