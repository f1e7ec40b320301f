/*
 * Keeps the topics that one data manager has subscribed to and mirrors them onto the shared AC
 * socket manager. The constructor registers the instance as a connection listener. Subscribing
 * records the topic, asks the socket to connect and then subscribes. Unsubscribe calls only reach
 * the server for topics still recorded, and onLogin subscribes again to every recorded topic.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Topic;
import com.bradalin.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("WeakerAccess, unused")
class ACAbsDataManager implements ACSocketManager.ConnectionListener {

    private static final String TAG = "ACAbsDataManager";

    /**
     * The topics are kept here so that onLogin can replay them; the HashSet drops a topic equal to
     * one already held.
     */
    private Set<Topic> mTopics = new HashSet<>();

    public ACAbsDataManager() {
        AC.sSockectManager.addConnectionListener(this);
    }

    public synchronized void subscribe(Topic topic, VoidCallback callback) {
        LogUtil.d(TAG, "subscribe: " + topic);
        mTopics.add(topic);
        // tryConnect is called before every subscribe, so the first subscription starts a
        // connection.
        AC.sSockectManager.tryConnect();
        AC.sSockectManager.subscribe(topic, callback);
    }

    public synchronized void unSubscribe(Topic topic, VoidCallback voidCallback) {
        LogUtil.d(TAG, "unSubscribe: " + topic);
        boolean contain = mTopics.contains(topic);
        mTopics.remove(topic);
        // Only a topic that was recorded leads to a server unsubscribe; an unknown topic is
        // silently ignored.
        if (contain) {
            AC.sSockectManager.unSubscribe(topic, voidCallback);
        }
    }

    public synchronized void unSubscribeAll() {
        unSubscribeAllType(null);
    }

    protected synchronized void unSubscribeAllType(String type) {
        LogUtil.d(TAG, "unSubscribeAllType " + type);
        HashSet<Topic> subscribes = new HashSet<>();
        if (type != null) {
            for (Topic topic : mTopics) {
                if (type.equals(topic.getType())) {
                    subscribes.add(topic);
                }
            }
            for(Topic topic : subscribes) {
                mTopics.remove(topic);
            }
        } else {
            subscribes.addAll(mTopics);
            mTopics.clear();
        }

        for(Topic topic : subscribes) {
            // The local set is already cleared, so if the socket is not logged in the loop stops
            // and sends nothing.
            if (!AC.sSockectManager.isLogined()) {
                break;
            }
            AC.sSockectManager.unSubscribe(topic, null);
        }
    }

    @Override
    public synchronized void onLogin() {
        // Subscribes again to every recorded topic, ignoring both success and error.
        for(Topic topic : mTopics) {
            AC.sSockectManager.subscribe(topic, new VoidCallback() {
                @Override
                public void success() {
                    //Do nothing
                }

                @Override
                public void error(ACException e) {
                    //Do nothing
                }
            });
        }
    }
}
