/*
 * Keeps one WebSocket connection to the app gateway for push subscriptions. connect opens the
 * socket; onOpen hands off to a main-looper handler, which sends a signed loginWithSign frame, and
 * the login reply releases the pending connect callback and any callbacks queued while connecting,
 * then starts a heartbeat loop. watch, rewatch and unwatch each send a frame tagged with the next
 * seqId and store the callback under that id, so the reply handler can match it. After a socket
 * error or close, the socket thread sleeps with a doubling delay, then the handler reconnects and
 * replays a watch for every stored table; disconnect clears state and stops that loop.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

public class ACPushManager implements ACPushMgr {

    public static final String TAG = ACPushManager.class.getSimpleName();
    private static final String VERSION = "1.1.0";
    /**
     * Message codes for the main-thread handler. Socket callbacks post these instead of running
     * dispatch code on the library's thread.
     */
    private final static int MSG_CONNECT_ERROR = -1;
    private final static int MSG_CONNECT_SUCCESS = 0;
    private final static int MSG_DATA = 1;
    private final static int MSG_REWATCHING = 2;
    private final static int MSG_HEARTBEAT = 3;
    /**
     * Upper bound on the reconnect delay. TIME starts at 2000 and doubles after each sleep while
     * below this cap, so failures sleep 2000, 4000, 8000, 16000, then 16000 ms each time.
     */
    private final static int MAX_TIME = 16000;
    /**
     * Heartbeat check interval in milliseconds (2 minutes). It matches the keepAlive of 120
     * seconds sent in loginWithSign.
     */
    private final static int HEARTBEAT_PERIOD = 2 * 60 * 1000;
    /**
     * With checks every 120000 ms, one missed reply is tolerated. A reply at time 0 followed by a
     * check at 120000 sends a heartbeat; if nothing arrives, the check at 240000 sees 240000 ≥
     * 180000 and closes the socket.
     */
    private final static int HEARTBEAT_TIMEOUT = 3 * 60 * 1000;
    /**
     * Guards iteration over pushTables in the handler, unwatch and unwatchAll, and the add in
     * watch.
     */
    private final Object lock = new Object();
    /**
     * Pending callback of the connect call that opened the current socket. It is answered once by
     * the login reply or a connect error, then set to null.
     */
    VoidCallback connectCallback;
    /**
     * Single listener for data pushes. onReceive replaces it and disconnect clears it, so it must
     * be set again after each disconnect.
     */
    PayloadCallback<ACPushReceive> receiver;
    StatusEvent statusEvent;
    /* 重观察机制 */
    Map<Integer, VoidCallback> watchCallbacks = new ConcurrentHashMap<Integer, VoidCallback>();
    /**
     * Both maps are keyed by the seqId sent in the request header. Replies look callbacks up by
     * the seqId they echo. Entries are not removed on reply; only disconnect clears them.
     */
    Map<Integer, VoidCallback> unwatchCallbacks = new ConcurrentHashMap<Integer, VoidCallback>();
    /**
     * Every table passed to watch and not yet unwatched. After a reconnect or a server "rewatch"
     * message, a watch frame is re-sent for each one.
     */
    public List<ACPushTable> pushTables = new ArrayList<ACPushTable>();
    /**
     * init replaces this on every connection attempt, and disconnect sets it to null.
     */
    WebSocketClient client;
    /**
     * Created lazily by connect. It holds callers who called connect while a socket was still
     * opening; all of them get success after login succeeds.
     */
    List<VoidCallback> syncCallbacks;
    /**
     * Runs on the main looper, so every reply, heartbeat check and reconnect step below runs one
     * at a time on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed token refresh or failed onOpen setup reports to the connect caller
                // once, then tears everything down, including stored tables and the receiver.
                case MSG_CONNECT_ERROR:
                    if (connectCallback != null) {
                        connectCallback.error((ACException) msg.obj);
                    }
                    connectCallback = null;
                    disconnect();
                    break;
                // The socket has just opened, or a token was just refreshed. Either way, (re)send
                // the login on the current client.
                case MSG_CONNECT_SUCCESS:
                    LogUtil.d(TAG, "onConnect");
                    loginWithSign();
                    break;
                case MSG_DATA:
                    // Text frames arrive here already turned into bytes, so both frame kinds share
                    // this decoding path.
                    byte[] bytes = (byte[]) msg.obj;
                    ACObject result = new ACObject();
                    try {
                        // A decoding IOException is swallowed; the result is still dispatched
                        // below with whatever fields it holds.
                        ACObjectMarshaller.unmarshal(result, bytes);
                    } catch (IOException e) {
                    }

                    String name = result.getString("name");
                    long errCode = result.getLong("errCode");
                    String errMsg = result.getString("errMsg");
                    String errDesc = result.getString("errDesc");
                    long seqId = result.getLong("seqId");

                    // Maps the reply name to a numeric case. Unknown names become -1 and are
                    // ignored by the default branch.
                    int type;
                    switch (name) {
                        case "loginWithSign":
                            type = 0;
                            break;
                        case "watch":
                            type = 1;
                            break;
                        case "unwatch":
                            type = 2;
                            break;
                        case "rewatch":
                            type = 3;
                            break;
                        case "data":
                            type = 4;
                            break;
                        case "heartbeat":
                            type = 5;
                            break;
                        default:
                            type = -1;
                    }
                    switch (type) {
                        case 0:// *********login
                            // errCode 0 is the only success value.
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":loginWithSign success");
                                if (connectCallback != null) {
                                    connectCallback.success();
                                }
                                connectCallback = null;
                                // 连接成功之前的同步请求
                                if (syncCallbacks != null && syncCallbacks.size() > 0) {
                                    for (VoidCallback callback : syncCallbacks) {
                                        callback.success();
                                    }
                                    syncCallbacks.clear();
                                }
                                // Starts the heartbeat clock. The first check runs 120000 ms after
                                // login and finds 120000 < 180000, so it sends a heartbeat.
                                timestamp = System.currentTimeMillis();
                                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD);
                            } else if (errCode == ACServiceClient.TOKEN_EXPIRED) {
                                LogUtil.d(TAG, seqId + ":loginWithSign failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LogUtil.d(TAG, "updateAccessToken");
                                            AC.accountMgr().updateAccessToken();
                                            handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                                        } catch (ACException e) {
                                            handler.obtainMessage(MSG_CONNECT_ERROR, e).sendToTarget();
                                        }
                                    }
                                }).start();
                            } else {
                                // Any other login error fails the connect caller and closes the
                                // socket. disconnect sets its flag first, so no reconnect follows.
                                LogUtil.d(TAG, seqId + ":loginWithSign failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                                if (connectCallback != null) {
                                    connectCallback.error(new ACException((int) errCode, errMsg, errDesc));
                                }
                                connectCallback = null;
                                disconnect();
                            }
                            break;
                        case 1:// *********watch
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":watch success");
                                // Scans every key for the one equal to the echoed seqId; the long
                                // seqId is compared with each int key. A reply with seqId 7 fires
                                // only the callback stored under 7, and it stays in the map.
                                for (int key : watchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        watchCallbacks.get(key).success();
                                    }
                                }
                            } else {
                                LogUtil.d(TAG, seqId + ":watch failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                                for (int key : watchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        watchCallbacks.get(key).error(new ACException((int) errCode, errMsg, errDesc));
                                    }
                                }
                            }
                            break;
                        case 2:// *********unwatch
                            if (errCode == 0) {
                                LogUtil.d(TAG, seqId + ":unwatch success");
                                for (int key : unwatchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        unwatchCallbacks.get(key).success();
                                    }
                                }
                            } else {
                                LogUtil.d(TAG, seqId + ":unwatch failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                                for (int key : unwatchCallbacks.keySet()) {
                                    if (seqId == key) {
                                        unwatchCallbacks.get(key).error(new ACException((int) errCode, errMsg, errDesc));
                                    }
                                }
                            }
                            break;
                        case 3:// *********rewatch
                            // The server asked for subscriptions again. A watch is re-sent for
                            // each stored table on the current socket, and each result is only
                            // logged.
                            LogUtil.d(TAG, seqId + ":cloud call me to rewatch");
                            synchronized (lock) {
                                for (ACPushTable pushTable : pushTables) {
                                    rewatch(pushTable, new VoidCallback() {
                                        @Override
                                        public void success() {
                                            LogUtil.d(TAG, "rewatch success");
                                        }

                                        @Override
                                        public void error(ACException e) {
                                            LogUtil.d(TAG, "rewatch failed:" + e.toString());
                                        }
                                    });
                                }
                            }
                            break;
                        case 4:// *********receive data
                            // A data push carries className, opType and data inside payload. It is
                            // tracked as a receive event first, then handed to the receiver if one
                            // is set.
                            ACObject payloadObj = result.getACObject("payload");
                            LogUtil.d(TAG, "receive:\n" + result.toString());
                            String className = payloadObj.getString("className");
                            int opType = payloadObj.getInt("opType");
                            ACObject data = payloadObj.getACObject("data");
                            AC.sEventManager.track(new ReceiveEvent(className, opType, data.toString()));
                            if (receiver != null) {
                                receiver.success(new ACPushReceive(className, opType, data));
                            }
                            break;
                        case 5:// *********heartbeat
                            LogUtil.d(TAG, "receive heartbeat");
                            // A heartbeat reply refreshes the clock that the MSG_HEARTBEAT check
                            // compares against.
                            timestamp = System.currentTimeMillis();
                            break;
                        default:
                            break;
                    }
                    break;
                case MSG_HEARTBEAT:
                    // On timeout the socket is closed and the loop is not rescheduled; onClose
                    // then starts the reconnect. If the socket is already marked closed, nothing
                    // is closed and the loop simply ends. Because disconnect zeroes timestamp, a
                    // check that fires after it always takes this branch.
                    if (System.currentTimeMillis() - timestamp >= HEARTBEAT_TIMEOUT) {
                        LogUtil.d(TAG, "no receive heartbeat, close client[" + isConnect + "] to reconnect...");
                        if (isConnect) {
                            client.close();
                        }
                    } else {
                        heartbeat();
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD);
                    }
                    break;
                case MSG_REWATCHING:
                    LogUtil.d(TAG, "rewatching");
                    // Makes the next connect skip the network check and the "already
                    // connecting/connected" shortcuts, forcing a fresh client.
                    reConnect = true;
                    // If the original connect was never answered, it is reused so its caller gets
                    // the outcome; in that branch tables are not replayed here. Otherwise an
                    // internal callback replays a watch for every stored table after login.
                    if (connectCallback != null) {
                        connect(connectCallback);
                    } else {
                        connect(new VoidCallback() {
                            @Override
                            public void success() {
                                synchronized (lock) {
                                    for (ACPushTable pushTable : pushTables) {
                                        rewatch(pushTable, new VoidCallback() {
                                            @Override
                                            public void success() {
                                                LogUtil.d(TAG, "rewatch success");
                                            }

                                            @Override
                                            public void error(ACException e) {
                                                LogUtil.d(TAG, "rewatch failed:" + e.toString());
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void error(ACException e) {
                                LogUtil.d(TAG, "connect failed:" + e.toString());
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Incremented by each login, watch, rewatch and unwatch frame. disconnect resets it to 0;
     * heartbeat frames carry none.
     */
    public int seqId = 0;
    /**
     * Time of the last successful login or heartbeat reply; 0 after disconnect.
     */
    private long timestamp = 0;
    /**
     * Current reconnect delay in milliseconds. It is reset to 2000 by onOpen and by disconnect.
     */
    private int TIME = 2000;
    /**
     * True from the start of a connect until onOpen, so concurrent connect calls are queued
     * instead of opening a second socket.
     */
    private boolean onConnect = false;
    /**
     * True only between onOpen and the next error, close or disconnect.
     */
    private boolean isConnect = false;
    /**
     * Set by disconnect to stop the reconnect loop in onError and onClose; init clears it for the
     * next client.
     */
    private boolean disconnect = false;
    /**
     * One-shot flag set by MSG_REWATCHING. connect clears it at the end of its else branch.
     */
    private boolean reConnect = false;
    /**
     * True while a reconnect is pending after an error or remote close. During that window watch
     * still accepts tables, so they are replayed once the socket is back.
     */
    private boolean isReWatching = false;

    @Override
    public synchronized void connect(VoidCallback callback) {
        VoidEventCallback eventCallback = new VoidEventCallback(new ConnectEvent(), callback);
        // Login is checked first, so even reconnect attempts fail here once the user is logged
        // out.
        if (!AC.accountMgr().isLogin()) {
            eventCallback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Reconnects skip the network check; a failed open then goes through onError and backs off
        // again.
        if (!reConnect && !ACUtils.isNetworkConnected()) {
            eventCallback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no network available"));
            return;
        }
        if (onConnect && !reConnect) {
            LogUtil.d(TAG, "socket now is connecting, wait until socket connected");
            if (syncCallbacks == null) {
                syncCallbacks = new ArrayList<VoidCallback>();
            }
            syncCallbacks.add(eventCallback);
        } else {
            /* 标示,一个connect请求来到onConnect才改为true,收到onConnect就改为 false */
            onConnect = true;
            LogUtil.d(TAG, "isConnect:" + isConnect + " isRewatching:" + isReWatching + " reconnect:" + reConnect);
            if ((isConnect || isReWatching) && !reConnect) {
                LogUtil.d(TAG, "socket has been connected, return");
                onConnect = false;
                eventCallback.success();
            } else {
                LogUtil.d(TAG, "connecting");
                // init replaces the client before connect() starts the library's background
                // connection. The callback is answered later, when the login reply reaches the
                // handler.
                init();
                client.connect();
                connectCallback = eventCallback;
            }
            reConnect = false;
        }
    }

    // 在onError,onClose过程中都可能调用connect重新监听
    private void init() {
        // The URI comes from the configured gateway address. A URISyntaxException is swallowed,
        // leaving client at its previous value.
        try {
            // Re-enables the reconnect loop that an earlier disconnect switched off.
            disconnect = false;
            LogUtil.d(TAG, ACConfiguration.getAppGatewayAddr());
            client = new WebSocketClient(new URI(ACConfiguration.getAppGatewayAddr()), new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakeData) {
                    LogUtil.d(TAG, "onOpen");
                    if (statusEvent != null) {
                        statusEvent.onConnect();
                    }
                    // A successful open resets the backoff, so the next failure sleeps only 2000
                    // ms again.
                    TIME = 2000;
                    onConnect = false;
                    isConnect = true;
                    isReWatching = false;
                    try {
                        // Uses a 5 s margin. If the access token expires at now+3 s, then 3 s < 5
                        // s and it is refreshed, but only while the refresh token outlives the
                        // margin. A stored expiry of 0 skips the refresh. This runs on the socket
                        // thread.
                        long now = System.currentTimeMillis() + 5 * 1000;
                        long accessTokenExpireTime = PreferencesUtils.getLong(AC.context, "galbetia_private_token_expire", 0L);
                        long refreshTokenExpireTime = PreferencesUtils.getLong(AC.context, "galbetia_private_fefresh_token_expire", 0L);
                        if (accessTokenExpireTime != 0 && accessTokenExpireTime < now && refreshTokenExpireTime > now) {
                            AC.accountMgr().updateAccessToken();
                        }
                        // The login frame itself is sent from the handler on the main thread.
                        handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                    } catch (ACException e) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_CONNECT_ERROR;
                        message.obj = e;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onMessage(String message) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DATA;
                    msg.obj = message.getBytes();
                    handler.sendMessage(msg);
                }

                @Override
                public void onMessage(ByteBuffer data) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_DATA;
                    message.obj = data.array();
                    handler.sendMessage(message);
                }

                @Override
                public void onError(Exception e) {
                    // Sleeps on the socket's own thread for TIME ms, doubles TIME below the cap,
                    // then asks the handler to reconnect, unless disconnect was called.
                    LogUtil.d(TAG, "onError:" + e.getMessage());
                    if (statusEvent != null) {
                        statusEvent.onDisconnect();
                    }
                    isConnect = false;
                    isReWatching = true;
                    try {
                        Thread.sleep(TIME);
                    } catch (InterruptedException ignored) {
                    }
                    if (!disconnect) {
                        if (TIME < MAX_TIME) {
                            TIME = TIME * 2;
                        }
                        handler.sendEmptyMessage(MSG_REWATCHING);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d(TAG, "onClose:" + reason);
                    if (statusEvent != null) {
                        statusEvent.onDisconnect();
                    }
                    // A disconnect event is tracked only if the socket had been open. It carries
                    // no error when this side closed normally, and INTERNAL_ERROR otherwise.
                    if (isConnect) {
                        boolean normalClosed = (code == CloseFrame.NORMAL && !remote);
                        AC.sEventManager.track(new DisconnectEvent(normalClosed ? null : new ACException(ACException.INTERNAL_ERROR)));
                    }
                    isConnect = false;
                    // After an explicit disconnect, isReWatching stays false, so watch rejects
                    // calls until connect is called again.
                    if (!disconnect) {
                        isReWatching = true;
                    }
                    try {
                        Thread.sleep(TIME);
                    } catch (InterruptedException e) {
                    }
                    // After a failed connect onError has already scheduled the reconnect, which
                    // replaced this client.
                    if (!disconnect && client == this) {
                        if (TIME < MAX_TIME) {
                            TIME = TIME * 2;
                        }
                        handler.sendEmptyMessage(MSG_REWATCHING);
                    }
                }
            };
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Sends the signed login frame. The header takes the current seqId and then increments it. A
     * send failure is swallowed, so connectCallback stays pending until a reply or error arrives.
     */
    public void loginWithSign() {
        LogUtil.d(TAG, seqId + ":loginWithSign");
        ACObject payload = new ACObject();

        ACObject header = new ACObject();
        header.put("name", "loginWithSign");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);

        ACObject verifySign = new ACObject();
        ACSignature sign = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        // The user id is read from preferences and defaults to 0 when absent.
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
        verifySign.put("timestamp", sign.getTimestamp());
        verifySign.put("timeout", sign.getTimeout());
        verifySign.put("nonce", sign.getNonce());
        verifySign.put("sign", sign.getSignature());

        ACObject _payload = new ACObject();
        _payload.put("keepAlive", 2 * 60);

        payload.put("header", header);
        payload.put("verifySign", verifySign);
        payload.put("payload", _payload);

        try {
            byte[] bytes = ACObjectMarshaller.marshal(payload);
            client.send(bytes);
        } catch (Exception ignored) {
        }
    }

    @Override
    public synchronized void watch(ACPushTable pushTable, VoidCallback callback) {
        // Accepted while open or while a reconnect is pending. The table is stored before sending,
        // so a later reconnect replays it even if this send fails.
        if (!isConnect && !isReWatching) {
            callback.error(new ACException(ACException.CONNECTED_FIRST, "you should use connect first"));
            return;
        }
        LogUtil.d(TAG, seqId + ":watch" + "---className[" + pushTable.getClassName() + "], primaryKey[" + pushTable.getPrimaryKey().toString() + "]");
        synchronized (lock) {
            pushTables.add(pushTable);
        }
        VoidEventCallback eventCallback = new VoidEventCallback(new WatchEvent(pushTable), callback);
        // The callback is stored under the current seqId, and the header below takes that same
        // value before the increment. Example: seqId 5 stores key 5, sends seqId 5, and leaves the
        // counter at 6.
        watchCallbacks.put(seqId, eventCallback);

        ACObject payload = new ACObject();

        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);

        payload.put("header", header);

        ACObject _payload = new ACObject();
        _payload.put("className", pushTable.getClassName());
        _payload.put("primaryKey", pushTable.getPrimaryKey());
        // Watch frames carry opType; unwatch frames send only className and primaryKey.
        _payload.put("opType", pushTable.getOpType());

        payload.put("payload", _payload);

        ACObject verifySign = new ACObject();
        ACSignature sign = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
        verifySign.put("timestamp", sign.getTimestamp());
        verifySign.put("timeout", sign.getTimeout());
        verifySign.put("nonce", sign.getNonce());
        verifySign.put("sign", sign.getSignature());

        payload.put("verifySign", verifySign);

        try {
            client.send(ACObjectMarshaller.marshal(payload));
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same "watch" frame as watch, but neither checks the connection nor adds to
     * pushTables. Replaying stored tables through it therefore does not duplicate them.
     */
    public void rewatch(ACPushTable pushTable, VoidCallback callback) {
        LogUtil.d(TAG, seqId + ":rewatch");
        VoidEventCallback eventCallback = new VoidEventCallback(new WatchEvent(pushTable), callback);
        watchCallbacks.put(seqId, eventCallback);

        ACObject payload = new ACObject();

        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);

        payload.put("header", header);

        ACObject _payload = new ACObject();
        _payload.put("className", pushTable.getClassName());
        _payload.put("primaryKey", pushTable.getPrimaryKey());
        _payload.put("opType", pushTable.getOpType());

        payload.put("payload", _payload);

        ACObject verifySign = new ACObject();
        ACSignature sign = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
        verifySign.put("timestamp", sign.getTimestamp());
        verifySign.put("timeout", sign.getTimeout());
        verifySign.put("nonce", sign.getNonce());
        verifySign.put("sign", sign.getSignature());

        payload.put("verifySign", verifySign);

        try {
            client.send(ACObjectMarshaller.marshal(payload));
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void unwatch(ACPushTable pushTable, VoidCallback callback) {
        synchronized (lock) {
            for (int i = 0; i < pushTables.size(); i++) {
                ACPushTable _pushTable = pushTables.get(i);
                if (_pushTable.equals(pushTable)) {
                    LogUtil.d(TAG, "remove className[" + pushTable.getClassName() + "], payload[" + pushTable.getPrimaryKey().toString() + "]");
                    pushTables.remove(_pushTable);
                    i--;
                }
            }
        }
        if (!ACUtils.isNetworkConnected() || !isConnect) {
            callback.success();
            return;
        }
        LogUtil.d(TAG, seqId + ":unwatch");
        VoidEventCallback eventCallback = new VoidEventCallback(new UnwatchEvent(pushTable), callback);
        unwatchCallbacks.put(seqId, eventCallback);
        ACObject payload = new ACObject();

        ACObject header = new ACObject();
        header.put("name", "unwatch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);

        payload.put("header", header);

        ACObject payload2 = new ACObject();
        payload2.put("className", pushTable.getClassName());
        payload2.put("primaryKey", pushTable.getPrimaryKey());

        payload.put("payload", payload2);

        ACObject verifySign = new ACObject();
        ACSignature sign = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
        verifySign.put("timestamp", sign.getTimestamp());
        verifySign.put("timeout", sign.getTimeout());
        verifySign.put("nonce", sign.getNonce());
        verifySign.put("sign", sign.getSignature());

        payload.put("verifySign", verifySign);

        try {
            client.send(ACObjectMarshaller.marshal(payload));
        } catch (Exception e) {
        }

    }

    @Override
    public void unwatchAll() {
        LogUtil.d(TAG, "unwatchAll");
        synchronized (lock) {
            for (ACPushTable pushTable : pushTables) {
                if (!ACUtils.isNetworkConnected() || !isConnect) {
                    break;
                }
                LogUtil.d(TAG, seqId + ":unwatch" + ", remove className[" + pushTable.getClassName() + "], payload[" + pushTable.getPrimaryKey().toString() + "]");
                ACObject payload = new ACObject();

                ACObject header = new ACObject();
                header.put("name", "unwatch");
                header.put("type", "json");
                header.put("ver", VERSION);
                header.put("seqId", seqId++);

                payload.put("header", header);

                ACObject payload2 = new ACObject();
                payload2.put("className", pushTable.getClassName());
                payload2.put("primaryKey", pushTable.getPrimaryKey());

                payload.put("payload", payload2);

                ACObject verifySign = new ACObject();
                ACSignature sign = new ACHelper().genSignature();
                verifySign.put("domain", AC.majorDomain);
                verifySign.put("userId", PreferencesUtils.getLong(AC.context, "galbetia_private_userId", 0L));
                verifySign.put("timestamp", sign.getTimestamp());
                verifySign.put("timeout", sign.getTimeout());
                verifySign.put("nonce", sign.getNonce());
                verifySign.put("sign", sign.getSignature());

                payload.put("verifySign", verifySign);

                try {
                    client.send(ACObjectMarshaller.marshal(payload));
                } catch (Exception e) {
                }
            }
            pushTables.clear();
        }
    }

    /**
     * The heartbeat frame has no seqId and no signature. Its reply only refreshes timestamp in the
     * handler.
     */
    public void heartbeat() {
        LogUtil.d(TAG, "heartbeat");
        ACObject payload = new ACObject();

        ACObject header = new ACObject();
        header.put("name", "heartbeat");
        header.put("type", "json");
        header.put("ver", VERSION);

        payload.put("header", header);

        try {
            byte[] bytes = ACObjectMarshaller.marshal(payload);
            client.send(bytes);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(PayloadCallback<ACPushReceive> callback) {
        this.receiver = callback;
    }

    @Override
    public void disconnect() {
        seqId = 0;
        onConnect = false;
        pushTables.clear();
        watchCallbacks.clear();
        unwatchCallbacks.clear();
        receiver = null;
        disconnect = true;
        reConnect = false;
        if (isConnect) {
            // A disconnect event is tracked only when the socket was open, with no error, since
            // the close was requested here.
            AC.sEventManager.track(new DisconnectEvent(null));
        }
        isConnect = false;
        isReWatching = false;
        TIME = 2000;
        if (null != client) {
            client.close();
            client = null;
        }
        timestamp = 0;
    }

    @Override
    public void dispatchStatusEvent(StatusEvent event) {
        statusEvent = event;
    }

    /**
     * Analytics events tracked for this manager. All of them share the "apm_app_push_table"
     * category and differ by action name.
     */
    private class ConnectEvent extends ACEvent {
        private ConnectEvent() {
            super("apm_app_push_table", "connect", null);
        }
    }

    private class DisconnectEvent extends ACEvent {
        private DisconnectEvent(ACException e) {
            super("apm_app_push_table", "disconnect", e);
        }
    }

    private class WatchEvent extends ACEvent {

        /**
         * Fills the inherited data object with the class, primary keys and a readable operation
         * type. A JSONException is printed, and the event keeps whatever fields were already set.
         */
        private WatchEvent(ACPushTable table) {
            super("apm_app_push_table", "watch", null);
            try {
                data.put("class_name", table.getClassName());
                data.put("primary_keys", table.getPrimaryKey().toString());
                data.put("operation_type", ACPushTable.getOpDescription(table.getOpType()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class UnwatchEvent extends ACEvent {

        /**
         * Carries the same fields as a watch event, under the "unwatch" action.
         */
        private UnwatchEvent(ACPushTable unwatchTable) {
            super("apm_app_push_table", "unwatch", null);
            try {
                data.put("class_name", unwatchTable.getClassName());
                data.put("primary_keys", unwatchTable.getPrimaryKey().toString());
                data.put("operation_type", ACPushTable.getOpDescription(unwatchTable.getOpType()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ReceiveEvent extends ACEvent {
        /**
         * Records the pushed class, the readable operation type and the data payload as a string.
         */
        private ReceiveEvent(String className, int opType, String payload) {
            super("apm_app_push_table", "recv", null);
            try {
                data.put("class_name", className);
                data.put("operation_type", ACPushTable.getOpDescription(opType));
                data.put("payload", payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
