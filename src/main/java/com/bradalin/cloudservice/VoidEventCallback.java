/*
 * Wraps a caller's VoidCallback so that each outcome is first tracked as the given event, with the
 * exception recorded on error, and then forwarded to the wrapped callback.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

class VoidEventCallback extends VoidCallback {

    private final VoidCallback callback;
    private final ACEvent event;

    VoidEventCallback(ACEvent event, VoidCallback callback) {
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
    public void success() {
        AC.sEventManager.track(event);
        callback.success();
    }
}
