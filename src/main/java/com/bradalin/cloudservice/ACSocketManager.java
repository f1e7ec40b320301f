/*
 * Keeps one WebSocket connection to the app gateway, logs in over it, and routes server frames to
 * callbacks and data receivers. connectInternal builds the client, onOpen marks it Connected and
 * sends a login frame, and handleMessage matches each reply to its request by sequence id and then
 * dispatches by frame name. A successful login starts a heartbeat loop on a main-looper handler,
 * sends subscriptions queued while not logged in, and notifies connection listeners. Errors,
 * abnormal closes or a missed heartbeat set Disconnected and schedule a reconnect with a growing
 * delay, while disconnect resets the delay and reports the error to the connection callback.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.service.ACException;
import com.bradalin.service.ClassData;
import com.bradalin.service.Receiver;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class ACSocketManager {
    private static final String TAG = "ACSocketManager";
    private static final String FRAME_HEARTBEAT = "heartbeat";
    private static final String FRAME_LOGIN = "loginWithSign";
    private static final String FRAME_SUBSCRIBE = "subscribe";
    private static final String FRAME_UNSUBSCRIBE = "unSubscribe";
    private static final long HEARTBEAT_PERIOD_MS = TimeUnit.MINUTES.toMillis(2);// 心跳包发送间隔时间，单位: 毫秒
    /**
     * 120000 ms times 1.5 gives 180000 ms, so one missed heartbeat reply is tolerated but not two.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = (long) (HEARTBEAT_PERIOD_MS * 1.5); // 心跳包超时时间，单位: 毫秒
    private static final long BASE_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2); // 基础重连时间计数器，单位：毫秒
    private static final long MAX_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(16);// 重连时间计数器最大值，单位：毫秒
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_RECONNECT = 1;
    private static final int NO_ERROR = 0;

    private WebSocketClient mSocketClient;
    private long mRetryDelay = 0; // 重连时间计数器，单位: 毫秒
    private State mState = State.Disconnected;
    /**
     * Incremented once per sent frame; the server echoes it in its reply so handleMessage can find
     * the request.
     */
    private int mFrameSeqId = 0;
    private long mLastHeartBeatResponse;// 上一次心跳回应的时间戳，单位: 毫秒
    /**
     * Requests sent and awaiting a reply, keyed by sequence id; pollRequest removes each one when
     * its reply arrives.
     */
    private Map<Integer, SocketRequest> mRequestQueue = new ConcurrentHashMap<>();
    /**
     * Subscribe requests built before login, keyed by insertion count; handleLogin sends and
     * clears them after a successful login.
     */
    private Map<Integer, SocketRequest> mPendingRequestQueue = new ConcurrentHashMap<>();
    /**
     * disconnect passes its error here and then clears the field, so each callback is told at most
     * once.
     */
    private VoidCallback mConnectionCallback;
    private Receiver<ClassData> mClassDataReceiver;
    private Receiver<TopicData> mDeviceDataReceiver;
    private Receiver<TopicData> mCustomDataReceiver;
    /**
     * Runs the heartbeat and reconnect timers and receives the posted receiver and callback calls,
     * so those run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // A gap of more than 180 s since the last good heartbeat reply counts as a
                    // dead link; returning here stops the heartbeat loop until the next login
                    // restarts it.
                    if (System.currentTimeMillis() - mLastHeartBeatResponse > HEARTBEAT_TIMEOUT_MS) {
                        setState(State.Disconnected);
                        reconnect();
                        return;
                    }
                    sendRequest(buildRequest(FRAME_HEARTBEAT, null, null, null));
                    // The loop reschedules itself every 2 minutes until resetConnection removes
                    // MSG_HEARTBEAT.
                    mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                    break;
                case MSG_RECONNECT:
                    // Skipped if a connect already began through another path, so a delayed retry
                    // never starts a second client.
                    if (getState() == State.Disconnected) {
                        connectInternal();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private List<ConnectionListener> mConnectionListeners = new ArrayList<>();

    /**
     * Subscriptions are sent at once only in Logined, which follows Connected after a successful
     * login reply.
     */
    private enum State {
        Connecting,
        Connected,
        Disconnected,
        Logined,
    }

    private String getGatewayAddress() {
        return ACConfiguration.getAppGatewayAddr();
    }

    /**
     * Every frame carries the user id read from preferences (0 when none is stored) and a newly
     * generated signature; subDomain is set only when given.
     */
    private SocketRequest buildRequest(String frameName, String subDomain, Object payload, VoidCallback callback) {
        SocketRequest request = new SocketRequest(frameName);
        if (subDomain != null) {
            request.setSubDomain(subDomain);
        }
        long userId = PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0);
        request.setSignature(userId, new ACHelper().genSignature());
        request.setPayload(payload);
        request.setCallback(callback);
        return request;
    }

    private synchronized void sendRequest(SocketRequest request) {
        // Synchronized: the socket thread sends queued requests while the UI thread subscribes or
        // sends heartbeats, and each must take its own id.
        int seqId = mFrameSeqId++;
        request.setSeqId(seqId);
        // Registered before sending so that a fast reply can already find its request by id.
        mRequestQueue.put(seqId, request);
        String json = request.toJson();
        LogUtil.d(TAG, "send request: " + json);
        mSocketClient.send(json);
    }

    /**
     * Returns null when no sent request has this id, and removes the entry so a repeated reply
     * finds nothing.
     */
    private SocketRequest pollRequest(int seqId) {
        SocketRequest request = mRequestQueue.get(seqId);
        mRequestQueue.remove(seqId);
        return request;
    }

    /**
     * Does nothing in any state other than Disconnected.
     */
    void tryConnect() {
        if (getState() == State.Disconnected) {
            connectInternal();
        }
    }

    private void connectInternal() {
        // setState returns false if the state is already Connecting, so overlapping calls build
        // only one client.
        if (!setState(State.Connecting)) {
            return;
        }
        LogUtil.d(TAG, "connect");
        // Cancels pending heartbeat and reconnect messages and closes any previous client before a
        // new one replaces it.
        resetConnection();

        URI uri;
        try {
            uri = new URI(getGatewayAddress());
        } catch (URISyntaxException e) {
            // A malformed gateway address ends here through disconnect, which schedules no retry.
            disconnect(e);
            return;
        }
        mSocketClient = new WebSocketClient(uri, new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                LogUtil.d(TAG, this.toString());
                LogUtil.d(TAG, "onOpen: " + handshakedata.getContent());
                setState(State.Connected);
                // A successful open resets the backoff, so the next outage retries with no delay.
                mRetryDelay = 0;
                login();
            }

            @Override
            public void onMessage(String message) {
                LogUtil.d(TAG, this.toString());
                LogUtil.d(TAG, "onMessage: " + message);
                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LogUtil.d(TAG, this.toString());
                LogUtil.d(TAG, "onClose: code(" + code + ") reason(" + reason + ") remote(" + remote + ")");
                // Code 1000 from this side is a normal close; a close by the server or an abnormal
                // one triggers a reconnect.
                if (code != CloseFrame.NORMAL || remote) {
                    setState(State.Disconnected);
                    reconnect();
                }
            }

            @Override
            public void onError(final Exception e) {
                WebSocket.READYSTATE readyState = this.getReadyState();
                LogUtil.d(TAG, this.toString());
                LogUtil.d(TAG, "onError: readyState(" + readyState + ") exception(" + e.getClass() + ") message(" + e.getMessage() + ")");
                // 连接中: the connection never opened
                if (readyState == WebSocket.READYSTATE.NOT_YET_CONNECTED || readyState == WebSocket.READYSTATE.CONNECTING) {
                    setState(State.Disconnected);
                    reconnect();
                }
            }
        };

        // Passing null key and trust managers to init makes the TLS context use the platform
        // defaults.
        SSLContext mSSLContext = null;
        try {
            mSSLContext = SSLContext.getInstance("TLS");
            mSSLContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(mSSLContext));

        mSocketClient.connect();
    }

    /**
     * Traced from mRetryDelay 0, successive retries wait 0, 2, 4, 8 and 16 s, after which the
     * delay stays at 16 s because 16000 is not below the cap.
     */
    private void reconnect() {
        // Only one reconnect is pending at a time, so an error followed by a close, for example,
        // does not queue two attempts or double the delay twice.
        if (mHandler.hasMessages(MSG_RECONNECT)) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mRetryDelay);
        if (mRetryDelay == 0) {
            mRetryDelay = BASE_RETRY_DELAY_MS;
        } else if (mRetryDelay < MAX_RETRY_DELAY_MS) {
            mRetryDelay *= 2;
        }
    }

    private void resetConnection() {
        mHandler.removeMessages(MSG_HEARTBEAT);
        if (mSocketClient != null) {
            mSocketClient.close();
        }
        mHandler.removeMessages(MSG_RECONNECT);
    }

    /**
     * Runs on the socket client's thread; data and callbacks are handed to mHandler so listeners
     * run on the main thread.
     */
    private void handleMessage(String msg) {
        Gson gson = new Gson();
        final SocketMessage message = gson.fromJson(msg, SocketMessage.class);
        // Frames whose sequence id matches no sent request leave callback null.
        SocketRequest request = pollRequest(message.getSeqId());
        BaseCallback callback = null;
        if (request != null) {
            callback = request.getCallback();
        }
        String name = message.getName();
        final int errCode = message.getErrCode();
        LogUtil.d(TAG, "handleMessage: name(" + name + ") errCode(" + errCode + ") callback(" + callback + ")");
        switch (name) {
            case FRAME_HEARTBEAT:
                handleHeartbeat(message);
                break;
            case FRAME_LOGIN:
                handleLogin(message, (VoidCallback) callback);
                break;
            case "classData":
                if (errCode == 0) {
                    final ClassData classData = gson.fromJson(message.getPayload(), ClassData.class);
                    // The receiver field is read when the runnable runs, so a receiver set or
                    // cleared in the meantime is the one checked.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mClassDataReceiver != null) {
                                mClassDataReceiver.onReceive(classData);
                            }
                        }
                    });
                }
                break;
            case "deviceData":
                if (errCode == 0) {
                    final TopicData topicData = gson.fromJson(message.getPayload(), TopicData.class);
                    // The sub domain comes from the frame envelope, not from the payload, and is
                    // copied onto the parsed data.
                    topicData.setSubDomain(message.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceDataReceiver != null) {
                                mDeviceDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            case "customData":
                if (message.getErrCode() == 0) {
                    final TopicData topicData = gson.fromJson(message.getPayload(), TopicData.class);
                    topicData.setSubDomain(message.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomDataReceiver != null) {
                                mCustomDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            default:
                // 包括 subscribe / unSubscribe 的回应
                if (callback != null) {
                    final BaseCallback finalCallback = callback;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode == NO_ERROR) {
                                // A VoidCallback gets success(); any other callback is cast to
                                // PayloadCallback and gets a null payload.
                                if (finalCallback instanceof VoidCallback) {
                                    ((VoidCallback) finalCallback).success();
                                } else {
                                    ((PayloadCallback) finalCallback).success(null);
                                }
                            } else {
                                finalCallback.error(message.getError());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * A good reply refreshes the timestamp checked by the heartbeat timer; an error reply forces a
     * reconnect without waiting for the timeout.
     */
    private void handleHeartbeat(final SocketMessage message) {
        if (message.getErrCode() == NO_ERROR) {
            mLastHeartBeatResponse = System.currentTimeMillis();
        } else {
            setState(State.Disconnected);
            reconnect();
        }
    }

    private void handleLogin(final SocketMessage message, VoidCallback callback) {

        int errCode = message.getErrCode();
        switch (errCode) {
            // The login fails while an access token update is started; login is sent again with the
            // new token, and a failed update ends the connection with that error.
            case ACServiceClient.TOKEN_EXPIRED: // 需要更新 access token
                try {
                    LogUtil.d(TAG, "updateAccessToken");
                    AC.accountMgr().updateAccessToken();
                    login();
                } catch (ACException e) {
                    disconnect(e);
                }
                break;
            case NO_ERROR:
                // The state changes before the callback runs, so isLogined already returns true
                // inside it.
                setState(State.Logined);
                if (callback != null) {
                    callback.success();
                }
                // Setting the timestamp now means the first heartbeat check, 2 minutes later, does
                // not count as timed out.
                mLastHeartBeatResponse = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                // 发送等待的请求
                for (SocketRequest request : mPendingRequestQueue.values()) {
                    sendRequest(request);
                }
                mPendingRequestQueue.clear();
                for (ConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onLogin();
                }
                break;
            default:
                // Any other login error ends the connection without a retry and passes the error
                // to the connection callback.
                disconnect(message.getError());
                break;
        }
    }

    /**
     * Does nothing unless the socket is open but not yet logged in.
     */
    private void login() {
        if (getState() != State.Connected) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        // 120000 ms becomes 120, telling the server the heartbeat interval in seconds.
        payload.put("keepAlive", TimeUnit.MILLISECONDS.toSeconds(HEARTBEAT_PERIOD_MS));
        SocketRequest request = buildRequest(FRAME_LOGIN, null, payload, null);
        sendRequest(request);
    }

    private void disconnect(Exception e) {
        // If the state is already Disconnected, for example after onError, the error is neither
        // logged nor reported and no reset is done.
        if (!setState(State.Disconnected)) {
            return;
        }
        String errorMsg = e == null ?
                "exception(null)" :
                "exception(" + e.getClass() + ") message(" + e.getMessage() + ")";
        LogUtil.d(TAG, "disconnect " + errorMsg);
        // Resetting the delay means a later retry starts with no wait.
        mRetryDelay = 0;
        resetConnection();
        if (mConnectionCallback != null && e != null) {
            // Errors that are not ACException are wrapped with INTERNAL_ERROR before being passed
            // on.
            ACException exception = (e instanceof ACException) ?
                    (ACException) e :
                    new ACException(ACException.INTERNAL_ERROR, e);
            mConnectionCallback.error(exception);
        }
        mConnectionCallback = null;
    }

    void setClassDataReceiver(Receiver<ClassData> receiver) {
        mClassDataReceiver = receiver;
    }

    void setDeviceDataReceiver(Receiver<TopicData> receiver) {
        mDeviceDataReceiver = receiver;
    }

    void setCustomDataReceiver(Receiver<TopicData> receiver) {
        mCustomDataReceiver = receiver;
    }

    void subscribe(Topic topic, VoidCallback callback) {
        SocketRequest request = buildRequest(FRAME_SUBSCRIBE, topic.subDomain, topic, callback);
        if (getState() != State.Logined) {
            // Using the current size as key numbers entries 0, 1, 2 in the order they were queued.
            mPendingRequestQueue.put(mPendingRequestQueue.size(), request);
        } else {
            sendRequest(request);
        }
    }

    void unSubscribe(Topic topic, VoidCallback callback) {
        SocketRequest request = buildRequest(FRAME_UNSUBSCRIBE, topic.subDomain, topic, callback);
        // Sent at once whatever the connection state, unlike subscribe.
        sendRequest(request);
    }

    boolean isLogined() {
        return getState() == State.Logined;
    }

    /**
     * Returns whether the state changed; callers use false to skip a transition already made.
     * Synchronized together with getState because the socket thread and main thread both read and
     * write it.
     */
    private synchronized boolean setState(State state) {
        boolean ret = (mState != state);
        mState = state;
        return ret;
    }

    private synchronized State getState() {
        return mState;
    }

    void addConnectionListener(ConnectionListener connectionListener) {
        mConnectionListeners.add(connectionListener);
    }

    /**
     * onLogin is called after every successful login, once the queued subscriptions have been
     * sent.
     */
    interface ConnectionListener {
        void onLogin();
    }
}
