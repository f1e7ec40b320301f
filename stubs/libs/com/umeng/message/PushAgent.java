// Stand-in for the push service's client agent (vendor library not available): keeps, in this
// process, the registration, the enabled state and the aliases set through it.
package com.umeng.message;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    /**
     * Stored but never read here, while the push SDK's debug mode enables its extra logging.
     */
    private boolean mDebugMode;
    private boolean mEnabled;
    private String mRegistrationId = "";
    private final Set<String> mAliases = new HashSet<>();
    private UHandler mMessageHandler;
    private UmengNotificationClickHandler mClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public synchronized void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public synchronized void enable() {
        mEnabled = true;
    }

    public synchronized void disable() {
        mEnabled = false;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Registers this install with the push service once it is enabled.
     */
    public synchronized void onAppStart() {
        if (mEnabled && mRegistrationId.isEmpty()) {
            mRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public synchronized boolean isRegistered() {
        return !mRegistrationId.isEmpty();
    }

    synchronized String getRegistrationId() {
        return mRegistrationId;
    }

    public synchronized boolean addAlias(String alias, String aliasType) {
        if (!mEnabled || !isRegistered()) {
            throw new IllegalStateException("push agent not registered");
        }
        mAliases.add(aliasType + ":" + alias);
        return true;
    }

    public synchronized boolean removeAlias(String alias, String aliasType) {
        if (!mEnabled || !isRegistered()) {
            throw new IllegalStateException("push agent not registered");
        }
        return mAliases.remove(aliasType + ":" + alias);
    }

    public synchronized boolean hasAlias(String alias, String aliasType) {
        return mAliases.contains(aliasType + ":" + alias);
    }

    /**
     * Kept but never called, as this stub receives no push messages; the push SDK passes arriving
     * messages to it.
     */
    public synchronized void setMessageHandler(UHandler handler) {
        mMessageHandler = handler;
    }

    public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }
}
