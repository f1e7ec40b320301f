/*
 * Wraps the Umeng push agent. It enables the agent, binds and unbinds device ids as aliases,
 * passes on message and click handlers, and returns the registration id. Alias changes run on
 * background tasks, and their results reach the caller's callback on the main thread.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;

@Deprecated
public class ACNotificationManager implements ACNotificationMgr {
    /**
     * Obtained once in the constructor from the application context and used by every method and
     * both tasks.
     */
    private PushAgent mPushAgent;

    public ACNotificationManager() {
        mPushAgent = PushAgent.getInstance(AC.context);
        // Mode 0 turns the agent's debug mode on; any other mode turns it off.
        if (ACConfiguration.getMode() == 0) {
            mPushAgent.setDebugMode(true);
        } else {
            mPushAgent.setDebugMode(false);
        }
    }

    @Override
    public void init() {
        // enable is called before onAppStart, and the log line records the current registration
        // state.
        mPushAgent.enable();
        mPushAgent.onAppStart();
        LogUtil.d("PushAgent", "register:" + mPushAgent.isRegistered());
    }

    @Override
    public void addAlias(Long deviceId, VoidCallback callback) {
        // An agent turned off by disableNotification is turned on again before the alias is bound.
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable();
        }
        // The alias is the device id's decimal text, under alias type "galbetia". A null deviceId
        // throws here.
        new AddAliasTask(deviceId.toString(), "galbetia", callback).execute();

    }

    @Override
    public void removeAlias(Long deviceId, VoidCallback callback) {
        if (!mPushAgent.isEnabled()) {
            mPushAgent.enable();
        }
        // Removes the same decimal id under the same alias type that addAlias binds.
        new RemoveAliasTask(deviceId.toString(), "galbetia", callback).execute();
    }

    @Override
    public void setMessageHandler(UHandler handler) {
        mPushAgent.setMessageHandler(handler);
    }

    @Override
    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    @Override
    public String getDeviceToken() {
        // Returns the registration id stored for the application context.
        return UmengRegistrar.getRegistrationId(AC.context);
    }

    @Override
    public void disableNotification() {
        if (mPushAgent.isEnabled()) {
            mPushAgent.disable();
        }
    }

    /**
     * Runs addAlias off the main thread; AsyncTask then delivers the result to onPostExecute on
     * the main thread.
     */
    class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias;
        String aliasType;
        VoidCallback callback;

        public AddAliasTask(String alias, String aliasType, VoidCallback callback) {
            this.alias = alias;
            this.aliasType = aliasType;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception counts as a failure, so the caller's callback gets an error instead of
            // the exception.
            try {
                return mPushAgent.addAlias(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The registration state is logged after the callback has run.
            if (result) {
                callback.success();
                LogUtil.d("PushAgent", "register:" + mPushAgent.isRegistered());
            } else {
                callback.error(new ACException(ACException.INTERNAL_ERROR, "添加别名失败"));
            }

        }
    }

    /**
     * Follows the same pattern as AddAliasTask but calls removeAlias, and reports failure with the
     * INTERNET_ERROR code.
     */
    class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
        String alias;
        String aliasType;
        VoidCallback callback;

        public RemoveAliasTask(String alias, String aliasType, VoidCallback callback) {
            this.alias = alias;
            this.aliasType = aliasType;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // As in AddAliasTask, any exception is turned into a false result.
            try {
                return mPushAgent.removeAlias(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                callback.success();
            } else {
                callback.error(new ACException(ACException.INTERNET_ERROR, "删除别名失败"));
            }
        }
    }
}
