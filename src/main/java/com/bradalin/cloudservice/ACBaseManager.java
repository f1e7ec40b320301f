package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.service.ACMsg;

/**
 * Base of the managers that call one cloud service. Requests go to AC's route (the UDS address if
 * set, else the router) with the context each manager has set on the message.
 */
public class ACBaseManager {
    /**
     * Fixed at construction. Every request this manager sends goes to this service and version.
     */
    protected final String serviceName;
    protected final int serviceVersion;

    /**
     * @param flag accepted for the subclasses' constructors; it changes nothing here
     */
    public ACBaseManager(String serviceName, int serviceVersion, boolean flag) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
    }

    /**
     * An ack calls callback.success().
     */
    protected void sendReq(ACMsg req, final VoidCallback callback) {
        // Only the ack matters here; the reply content is dropped.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success();
            }
        });
    }

    /**
     * An ack goes to listener.finish, an error to callback.error; callback.onFinish follows both.
     */
    protected void sendReq(ACMsg req, BaseCallback callback, ACMsgListener listener) {
        // Using the thread pool executor lets requests run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new ACServiceClient(serviceName, serviceVersion, AC.route(), req, callback, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
