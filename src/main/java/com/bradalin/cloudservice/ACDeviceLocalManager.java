/*
 * Talks to devices on the local network without going through the cloud. Searches run one at a
 * time on their own threads, gated by a one-permit semaphore on the phone's reply port. A search
 * that ends by timing out replaces the shared cache ACConstant.deviceFinds and tells observers
 * what changed. Commands look the device up in that cache and go out by UDP, HTTP or TCP according
 * to its LAN mode, encrypted with a key from the bind manager, so a search must have found the
 * device first. Unsolicited reports arrive on one UDP socket, which stays open only while a data
 * receiver is registered.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.Receiver;
import com.bradalin.utils.ACUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 局域网设备管理: 查找设备、向设备发送指令、接收设备主动上报的数据.
 * Callbacks run on worker threads.
 */
class ACDeviceLocalManager {

    /**
     * Port on the phone where devices send the frames they report by themselves (not replies):
     * SecuritySession frames over UDP, keyed like commands to the sending device.
     */
    static final int REPORT_PORT = 8690;

    /**
     * Copy-on-write lists: notify loops on worker threads iterate over a snapshot, so registering
     * or unregistering during a callback does not disturb a loop already running.
     */
    private final List<AC.LocalDeviceObserver> observers = new CopyOnWriteArrayList<>();
    private final List<AC.LocalDataReceiver> receivers = new CopyOnWriteArrayList<>();
    /**
     * The callers waiting on the running search. It is non-null exactly while a search runs, and
     * it is only read or swapped under this object's lock.
     */
    private List<PayloadCallback<List<ACDeviceFind>>> findCallbacks;
    /**
     * These hold only the latest task of each kind, so stopFind cancels the most recent search and
     * the most recent linking search.
     */
    private AbleFind finding;
    private AbleFind linking;
    /**
     * Open only while at least one LocalDataReceiver is registered and the bind succeeded.
     */
    private DatagramSocket reportSocket;
    /**
     * One permit: a search waits here until the previous one has given the reply port back.
     */
    private final Semaphore listenPort = new Semaphore(1);

    /**
     * The device's LAN port for commands, status and link quality.
     */
    private static final int DEVICE_PORT = 7689;

    void findDevice(int timeout, int interval, PayloadCallback<List<ACDeviceFind>> callback) {
        final List<PayloadCallback<List<ACDeviceFind>>> callbacks;
        synchronized (this) {
            // Only one listener can hold the reply port, so a second caller shares the running search.
            if (findCallbacks != null) {
                // The joining callback gets the same list as the first caller when the search
                // ends. Its own timeout and interval are ignored.
                findCallbacks.add(callback);
                return;
            }
            // The local reference lets finish tell whether findCallbacks still belongs to this
            // search.
            callbacks = findCallbacks = new ArrayList<>(Collections.singletonList(callback));
        }
        final Set<ACDeviceFind> found = Collections.synchronizedSet(new HashSet<ACDeviceFind>());
        final AbleFind task = new AbleFind(timeout, interval, new Receiver<ACDeviceFind>() {
            @Override
            public void onReceive(ACDeviceFind device) {
                found.add(device);
            }
        });
        finding = task;
        execute(task, new VoidCallback() {
            @Override
            public void success() {
                // stopFind: deliver what was found so far, the cache keeps devices not heard yet
                finish(null);
            }

            @Override
            public void error(ACException e) {
                if (e.getErrorCode() == ACException.TIMEOUT) {
                    // TIMEOUT is the normal end of a search, and only then is the shared cache
                    // replaced and observers told.
                    updateDeviceFinds(new ArrayList<>(found));
                    finish(null);
                } else {
                    // Any other error cancels the task, and every waiting callback gets that
                    // error.
                    task.cancel();
                    finish(e);
                }
            }

            private void finish(ACException e) {
                synchronized (ACDeviceLocalManager.this) {
                    // The list is cleared under the lock before any callback runs. This makes
                    // finish deliver at most once, and lets a callback start a new search right
                    // away. Callers that joined before this point are in the list.
                    if (findCallbacks != callbacks) return;
                    findCallbacks = null;
                }
                for (PayloadCallback<List<ACDeviceFind>> cb : callbacks) {
                    if (e == null) {
                        cb.success(new ArrayList<>(found));
                    } else {
                        cb.error(e);
                    }
                }
            }
        });
    }

    /**
     * Example: old cache {A, B}, new result {B', C} where B' has a new IP. C is reported as an
     * activity change, B' as a plain change, and A, now missing, as an activity change.
     */
    private void updateDeviceFinds(List<ACDeviceFind> found) {
        List<ACDeviceFind> old = ACConstant.deviceFinds;
        // A new list is built rather than the old one edited, so anyone iterating
        // ACConstant.deviceFinds keeps a consistent list.
        ACConstant.deviceFinds = new CopyOnWriteArrayList<>(found);
        for (ACDeviceFind device : found) {
            ACDeviceFind before = lookup(old, device.getPhysicalDeviceId());
            if (before == null) {
                notifyObservers(device, true);
            } else if (!before.getIp().equals(device.getIp()) || before.getLanMode() != device.getLanMode()
                    || before.getSecurityMode() != device.getSecurityMode()) {
                notifyObservers(device, false);
            }
        }
        for (ACDeviceFind device : old) {
            if (lookup(found, device.getPhysicalDeviceId()) == null) {
                notifyObservers(device, true);
            }
        }
    }

    private void notifyObservers(ACDeviceFind device, boolean isDeviceActiveChange) {
        for (AC.LocalDeviceObserver observer : observers) {
            observer.onDeviceChanged(device, isDeviceActiveChange);
        }
    }

    private static ACDeviceFind lookup(Collection<ACDeviceFind> devices, String physicalDeviceId) {
        if (devices != null) {
            for (ACDeviceFind device : devices) {
                // Matches on physicalDeviceId and returns the first match.
                if (device.getPhysicalDeviceId().equals(physicalDeviceId)) return device;
            }
        }
        return null;
    }

    void findLinkingDevice(int timeout, int interval, final PayloadCallback<ACDeviceFind> callback) {
        final Set<ACDeviceFind> found = Collections.synchronizedSet(new HashSet<ACDeviceFind>());
        final AbleFind task = new AbleLinkingFind(timeout, interval, new Receiver<ACDeviceFind>() {
            @Override
            public void onReceive(ACDeviceFind device) {
                // Each distinct device goes to callback.success once, as soon as it is heard, so
                // success can run many times in one search.
                if (found.add(device)) callback.success(device);
            }
        });
        linking = task;
        execute(task, new VoidCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(ACException e) {
                // A timeout counts as failure only when no device was heard. A cancel through
                // stopFind ends with no call at all.
                if (e.getErrorCode() != ACException.TIMEOUT) {
                    task.cancel();
                    callback.error(e);
                } else if (found.isEmpty()) {
                    callback.error(e);
                }
            }
        });
    }

    /**
     * Runs a search once the phone's reply port is free: a ListenTask holds it until it ends
     * (success when cancelled, TIMEOUT otherwise), and a second one could not bind it.
     */
    private void execute(final AbleFind task, final VoidCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread, not the caller, until the port is free.
                listenPort.acquireUninterruptibly();
                task.execute(new VoidCallback() {
                    @Override
                    public void success() {
                        listenPort.release();
                        callback.success();
                    }

                    @Override
                    public void error(ACException e) {
                        if (e.getErrorCode() == ACException.TIMEOUT) listenPort.release();
                        callback.error(e);
                    }
                });
            }
        }.start();
    }

    void stopFind() {
        if (finding != null) finding.cancel();
        if (linking != null) linking.cancel();
    }

    void sendToDevice(String physicalDeviceId, ACDeviceMsg msg, final int timeout, PayloadCallback<ACDeviceMsg> callback) {
        // Every outcome, including an unknown device or a key failure, goes through this wrapped
        // callback.
        final PayloadCallback<ACDeviceMsg> cb = new PayloadEventCallback<>(new ControlEvent(ControlEvent.LOCAL, null, physicalDeviceId, msg), callback);
        // Only devices in the cache from the last completed search can be reached. Any other
        // device fails at once with LOCAL_DEVICE_OFFLINE and no network traffic.
        final ACDeviceFind device = lookup(ACConstant.deviceFinds, physicalDeviceId);
        if (device == null) {
            cb.error(new ACException(ACException.LOCAL_DEVICE_OFFLINE, "device is not on the local network"));
            return;
        }
        final String aesKey;
        try {
            aesKey = aesKey(device, msg.getSecurityMode());
        } catch (ACException e) {
            cb.error(e);
            return;
        }
        // A null content is sent as an empty payload.
        final LocalMessage request = new LocalMessage(msg.getCode(), msg.getContent() != null ? msg.getContent() : new byte[0]);
        final PayloadCallback<LocalMessage> replyCallback = new PayloadCallback<LocalMessage>() {
            @Override
            public void success(LocalMessage reply) {
                cb.success(new ACDeviceMsg(reply.msgCode, reply.payload));
            }

            @Override
            public void error(ACException e) {
                cb.error(e);
            }
        };
        // UDP goes out from any free local port on its own thread. HTTP and TCP run on the new
        // thread started below.
        if (device.getLanMode() == ACDeviceFind.UDP_MODE) {
            sendDeviceByUdp(device.getIp(), request, aesKey, timeout, 0, replyCallback);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                LocalMessage reply;
                try {
                    if (device.getLanMode() == ACDeviceFind.HTTP_MODE) {
                        HttpSecuritySession session = new HttpSecuritySession(aesKey);
                        // setDoOutput(true) makes HttpURLConnection send a POST with the encrypted
                        // frame as its body. The whole response body is decrypted as one reply.
                        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + device.getIp() + ":" + DEVICE_PORT + "/").openConnection();
                        try {
                            // The same timeout in ms bounds connecting and each read separately,
                            // not the whole exchange.
                            conn.setConnectTimeout(timeout);
                            conn.setReadTimeout(timeout);
                            conn.setDoOutput(true);
                            conn.getOutputStream().write(session.encrypt(request));
                            reply = session.decrypt(ACUtils.inToBytes(conn.getInputStream()));
                        } finally {
                            conn.disconnect();
                        }
                    } else {
                        SecuritySession session = new SecuritySession(aesKey);
                        // One connection per command: the socket is closed after one reply,
                        // whatever the outcome.
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(device.getIp(), DEVICE_PORT), timeout);
                            socket.setSoTimeout(timeout);
                            socket.getOutputStream().write(session.encrypt(request));
                            reply = session.decrypt(socket.getInputStream());
                        }
                    }
                } catch (Exception e) {
                    // Every failure, including timeouts and decryption errors, is mapped by
                    // toACException before it reaches the callback.
                    replyCallback.error(toACException(e));
                    return;
                }
                replyCallback.success(reply);
            }
        }.start();
    }

    /**
     * The device's own security mode decides the key; devices that do not report one fall back to
     * the message's.
     */
    private static String aesKey(ACDeviceFind device, ACDeviceSecurityMode fallback) throws ACException {
        // A device mode of 0 or more is an index into ACDeviceSecurityMode.values(). A mode of -1
        // means none was reported, so the fallback mode is used.
        int mode = device.getSecurityMode();
        return ((ACBindManager) AC.bindMgr()).getAESKey(device.getPhysicalDeviceId(),
                mode >= 0 ? ACDeviceSecurityMode.values()[mode] : fallback);
    }

    private static ACException toACException(Exception e) {
        // Example: a SocketTimeoutException becomes TIMEOUT, an ACException passes through
        // unchanged, and anything else is wrapped as INTERNAL_ERROR.
        if (e instanceof ACException) return (ACException) e;
        if (e instanceof SocketTimeoutException) return new ACException(ACException.TIMEOUT, "local device timeout");
        return new ACException(ACException.INTERNAL_ERROR, e);
    }

    /**
     * Sends one SecuritySession frame to the device's port from local port {@code port} (0: any)
     * and reports the first frame that comes back.
     */
    void sendDeviceByUdp(final String ip, final LocalMessage msg, final String aesKey, final int timeout, final int port, final PayloadCallback<LocalMessage> callback) {
        new Thread() {
            @Override
            public void run() {
                LocalMessage reply;
                // Created unbound so SO_REUSEADDR can be set first; the option has to be set
                // before bind to take effect.
                try (DatagramSocket socket = new DatagramSocket(null)) {
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));
                    socket.setSoTimeout(timeout);
                    SecuritySession session = new SecuritySession(aesKey);
                    byte[] frame = session.encrypt(msg);
                    socket.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), DEVICE_PORT));
                    // 65536 bytes holds any UDP datagram, and copyOf trims the buffer to the bytes
                    // actually received.
                    DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                    // Waits for one reply only, with no resend. If nothing arrives within timeout
                    // ms, the SocketTimeoutException becomes TIMEOUT.
                    socket.receive(packet);
                    reply = session.decrypt(Arrays.copyOf(packet.getData(), packet.getLength()));
                } catch (Exception e) {
                    callback.error(toACException(e));
                    return;
                }
                callback.success(reply);
            }
        }.start();
    }

    synchronized void registerLocalDataReceiver(AC.LocalDataReceiver receiver) {
        receivers.add(receiver);
        // Later receivers share the socket and thread started by the first one.
        if (reportSocket != null) return;
        try {
            final DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(REPORT_PORT));
            reportSocket = socket;
            new Thread() {
                @Override
                public void run() {
                    DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                    // The loop ends only when unregisterLocalDataReceiver closes the socket:
                    // receive then throws, and this check fails.
                    while (!socket.isClosed()) {
                        try {
                            socket.receive(packet);
                            onReport(packet);
                        } catch (Exception ignore) {
                            // closed by unregister, or a frame that does not decode
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            // When the bind fails, reportSocket stays null and the receiver stays registered, so
            // the next registration tries the bind again.
            e.printStackTrace();
        }
    }

    synchronized void unregisterLocalDataReceiver(AC.LocalDataReceiver receiver) {
        receivers.remove(receiver);
        // Removing the last receiver closes the socket, which ends the listening thread. A later
        // registration opens a new one.
        if (receivers.isEmpty() && reportSocket != null) {
            reportSocket.close();
            reportSocket = null;
        }
    }

    private void onReport(DatagramPacket packet) throws Exception {
        ACDeviceFind device = null;
        // The sender is identified by its IP in the cache. If two entries share an IP the last one
        // wins, and frames from unknown addresses are ignored.
        for (ACDeviceFind d : ACConstant.deviceFinds) {
            if (d.getIp().equals(packet.getAddress().getHostAddress())) device = d;
        }
        if (device == null) return;
        final String physicalDeviceId = device.getPhysicalDeviceId();
        // DYNAMIC_ENCRYPTED is used only when the device reported no mode. A frame that fails to
        // decrypt throws back to the listening loop and is dropped.
        LocalMessage m = SecuritySession.decrypt(Arrays.copyOf(packet.getData(), packet.getLength()),
                aesKey(device, ACDeviceSecurityMode.DYNAMIC_ENCRYPTED));
        // Stays 0 when the device is not in the bind manager's cached list, or when that callback
        // does not run before the call returns.
        final long[] deviceId = {0};
        ((ACBindManager) AC.bindMgr()).listDevicesFromCacheWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                for (ACUserDevice d : devices) {
                    if (physicalDeviceId.equals(d.getPhysicalDeviceId())) deviceId[0] = d.getDeviceId();
                }
            }

            @Override
            public void error(ACException e) {
            }
        });
        for (AC.LocalDataReceiver receiver : receivers) {
            receiver.onDataReceive(deviceId[0], physicalDeviceId, new ACDeviceMsg(m.msgCode, m.payload));
        }
    }

    void registerLocalDeviceObserver(AC.LocalDeviceObserver observer) {
        observers.add(observer);
    }

    void unregisterLocalDeviceObserver(AC.LocalDeviceObserver observer) {
        observers.remove(observer);
    }

    /**
     * Asks each device for its status (code 3); the first byte of the reply is its Wi-Fi link
     * quality. Devices that do not answer are left out of the result.
     */
    void getLocalDeviceWifiLinkQuality(final List<ACDeviceFind> devices, int timeout, final PayloadCallback<List<ACDeviceFind>> callback) {
        final List<ACDeviceFind> result = Collections.synchronizedList(new ArrayList<ACDeviceFind>());
        final AtomicInteger pending = new AtomicInteger(devices.size());
        // An empty list succeeds at once with an empty result, since no reply would ever bring
        // pending to zero.
        if (devices.isEmpty()) callback.success(result);
        for (final ACDeviceFind device : devices) {
            // A status request with no payload and a null key.
            sendDeviceByUdp(device.getIp(), new LocalMessage(3, null), null, timeout, 0, new PayloadCallback<LocalMessage>() {
                @Override
                public void success(LocalMessage m) {
                    if (m.payload.length > 0) {
                        // The byte is read unsigned, so 0xC8 (-56 as a Java byte) gives 200. The
                        // device object passed in is updated in place.
                        device.setLinkQuality(m.payload[0] & 0xFF);
                        result.add(device);
                    }
                    done();
                }

                @Override
                public void error(ACException e) {
                    done();
                }

                private void done() {
                    // Every device ends in exactly one success or error, so the last one to finish
                    // delivers the result on its own worker thread, in the order the replies
                    // arrived.
                    if (pending.decrementAndGet() == 0) callback.success(new ArrayList<>(result));
                }
            });
        }
    }
}
