/*
 * Moves device data between the app and the cloud by two routes. Pushes from the gateway socket
 * are turned back into a cached device and fanned out to the registered property, warning and
 * online-status listeners. Requests for subscriptions, fast report and current or history values
 * are built for one device and sent to the data store service. Every public call that names a
 * device first resolves it through findDevice against the bind manager's cached list, and an
 * unknown device ends in an INVALID_PARAMETERS error on the callback. Replies arrive as raw JSON
 * and are reduced to strings before reaching callers.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.DeviceTopic;
import com.bradalin.service.QueryOption;
import com.bradalin.service.Receiver;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device data over the gateway socket (property, warning and online-status topics keyed by the
 * cloud deviceId) and over the data store service (current/history values, fast report). A device
 * is looked up in the device list cached by the bind manager, so listDevices must have run.
 */
public class ACDeviceDataManager extends ACAbsDataManager implements ACDeviceDataMgr {
    private static final String SERVICE = "zc-dstore";

    /**
     * These lists accept the same object twice: each add gives one more delivery, and each remove
     * takes one away.
     */
    private List<PropertyReceiver> mPropertyReceivers = new ArrayList<>();
    private List<WarningReceiver> mWarningReceivers = new ArrayList<>();
    private List<OnlineStatusListener> mOnlineStatusListeners = new ArrayList<>();
    /**
     * Devices with fast report turned on, keyed by cloud deviceId, so disableAllDeviceFastReport
     * knows which ones to turn off.
     */
    private Map<Long, ACUserDevice> mFastReports = new HashMap<>();

    public ACDeviceDataManager() {
        // Each push carries the cloud deviceId as a decimal string key. It is turned back into the
        // cached device so listeners receive physicalDeviceId and subDomainId instead.
        AC.sSockectManager.setDeviceDataReceiver(new Receiver<TopicData>() {
            @Override
            public void onReceive(TopicData data) {
                ACUserDevice device = findDevice(null, 0, Long.parseLong(data.getKey()));
                // Pushes for a device that is not in the cache are dropped without notice.
                if (device == null) {
                    return;
                }
                String id = device.getPhysicalDeviceId();
                long subDomainId = device.getSubDomainId();
                if (Topic.PROPERTY.equals(data.getType())) {
                    // Iterating over a copy lets a receiver unregister itself from inside its
                    // callback without a ConcurrentModificationException.
                    for (PropertyReceiver receiver : new ArrayList<>(mPropertyReceivers)) {
                        receiver.onPropertyReceive(id, subDomainId, data.getValue());
                    }
                } else if (Topic.WARNING.equals(data.getType())) {
                    for (WarningReceiver receiver : new ArrayList<>(mWarningReceivers)) {
                        receiver.onWarningReceive(id, subDomainId, data.getValue());
                    }
                } else if (Topic.STATUS.equals(data.getType())) {
                    for (OnlineStatusListener listener : new ArrayList<>(mOnlineStatusListeners)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other value, including null, reads as offline.
                        listener.onStatusChanged(id, subDomainId, Boolean.parseBoolean(data.getValue()));
                    }
                }
            }
        });
    }

    /**
     * Finds a cached device by physicalDeviceId and subDomainId, or by deviceId when
     * physicalDeviceId is null.
     */
    private ACUserDevice findDevice(final String physicalDeviceId, final long subDomainId, final long deviceId) {
        // A one-element array lets the anonymous callback hand its match back out.
        final ACUserDevice[] found = new ACUserDevice[1];
        ((ACBindManager) AC.bindMgr()).listDevicesFromCacheWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                for (ACUserDevice device : devices) {
                    // With physicalDeviceId null, only deviceId counts. Otherwise both
                    // physicalDeviceId and subDomainId must match and deviceId is ignored. When
                    // several devices match, the last one wins.
                    if (physicalDeviceId == null ? device.getDeviceId() == deviceId
                            : physicalDeviceId.equals(device.getPhysicalDeviceId()) && device.getSubDomainId() == subDomainId) {
                        found[0] = device;
                    }
                }
            }

            @Override
            public void error(ACException e) {
            }
        });
        // Read straight after the call, so only a callback that ran before
        // listDevicesFromCacheWithStatus returned can fill it. Otherwise, and on error, the result
        // is null.
        return found[0];
    }

    private ACUserDevice deviceOrError(String physicalDeviceId, long subDomainId, BaseCallback callback) {
        ACUserDevice device = findDevice(physicalDeviceId, subDomainId, 0);
        // The callback may be null, as when disableAllDeviceFastReport calls in. The caller still
        // gets null and must stop there.
        if (device == null && callback != null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "unknown device " + physicalDeviceId));
        }
        return device;
    }

    private void subscribe(String type, String physicalDeviceId, long subDomainId, VoidCallback callback, boolean on) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device == null) {
            return;
        }
        // Any type other than PROPERTY or WARNING maps to the status topic. Topics are built from
        // the device's subDomain and cloud deviceId, the same id the push receiver parses back.
        DeviceTopic topic = Topic.PROPERTY.equals(type) ? DeviceTopic.property(device.getSubDomain(), device.getDeviceId())
                : Topic.WARNING.equals(type) ? DeviceTopic.warning(device.getSubDomain(), device.getDeviceId())
                : DeviceTopic.status(device.getSubDomain(), device.getDeviceId());
        if (on) {
            subscribe(topic, callback);
        } else {
            unSubscribe(topic, callback);
        }
    }

    /**
     * Sends one data store request about the device; the reply's raw JSON body goes to the
     * listener.
     */
    private void sendData(ACUserDevice device, ACMsg msg, String name, final BaseCallback callback,
                          final Receiver<JsonElement> listener) {
        msg.setName(name);
        // Version 1 of the data store, addressed through the device's subDomain.
        AC.sendToService(device.getSubDomain(), SERVICE, 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg resp) {
                // The payload bytes are decoded with the platform's default charset and parsed as
                // JSON before the listener reduces them.
                listener.onReceive(new JsonParser().parse(new String(resp.getPayload())));
            }

            @Override
            public void error(ACException e) {
                // Errors are dropped when there is no callback, which is how
                // disableAllDeviceFastReport runs.
                if (callback != null) {
                    callback.error(e);
                }
            }
        });
    }

    private Receiver<JsonElement> ack(final VoidCallback callback) {
        return new Receiver<JsonElement>() {
            @Override
            public void onReceive(JsonElement data) {
                if (callback != null) {
                    callback.success();
                }
            }
        };
    }

    private Receiver<JsonElement> value(final PayloadCallback<String> callback) {
        return new Receiver<JsonElement>() {
            @Override
            public void onReceive(JsonElement data) {
                // toString gives JSON text, not the bare string. A reply of {"value":"on"} yields
                // "on" with its quotes, and {"value":{"t":21}} yields {"t":21}.
                callback.success(data.getAsJsonObject().get("value").toString());
            }
        };
    }

    @Override
    public void registerPropertyReceiver(PropertyReceiver receiver) {
        mPropertyReceivers.add(receiver);
    }

    @Override
    public void registerWarningReceiver(WarningReceiver receiver) {
        mWarningReceivers.add(receiver);
    }

    @Override
    public void registerOnlineStatusListener(OnlineStatusListener listener) {
        mOnlineStatusListeners.add(listener);
    }

    @Override
    public void unregisterPropertyReceiver(PropertyReceiver receiver) {
        mPropertyReceivers.remove(receiver);
    }

    @Override
    public void unregisterWarningReceiver(WarningReceiver receiver) {
        mWarningReceivers.remove(receiver);
    }

    @Override
    public void unregisterOnlineStatusListener(OnlineStatusListener listener) {
        mOnlineStatusListeners.remove(listener);
    }

    @Override
    public void subscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.PROPERTY, physicalDeviceId, subDomainId, callback, true);
    }

    @Override
    public void subscribeWarning(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.WARNING, physicalDeviceId, subDomainId, callback, true);
    }

    @Override
    public void subscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.STATUS, physicalDeviceId, subDomainId, callback, true);
    }

    @Override
    public void unSubscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.PROPERTY, physicalDeviceId, subDomainId, callback, false);
    }

    @Override
    public void unSubscribeWarning(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.WARNING, physicalDeviceId, subDomainId, callback, false);
    }

    @Override
    public void unSubscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        subscribe(Topic.STATUS, physicalDeviceId, subDomainId, callback, false);
    }

    @Override
    public void unSubscribeAllProperty() {
        unSubscribeAllType(Topic.PROPERTY);
    }

    @Override
    public void unSubscribeAllWarning() {
        unSubscribeAllType(Topic.WARNING);
    }

    @Override
    public void unSubscribeAllOnlineStatus() {
        unSubscribeAllType(Topic.STATUS);
    }

    @Override
    public void enableDeviceFastReport(String physicalDeviceId, long subDomainId, int interval, VoidCallback callback) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device != null) {
            // The device is recorded before the request goes out, so it stays listed for
            // disableAllDeviceFastReport even when enabling fails.
            mFastReports.put(device.getDeviceId(), device);
            ACMsg msg = new ACMsg();
            msg.put("deviceId", device.getDeviceId());
            msg.put("interval", interval);
            sendData(device, msg, "enableDeviceFastReport", callback, ack(callback));
        }
    }

    @Override
    public void disableDeviceFastReport(String physicalDeviceId, long subDomainId, VoidCallback callback) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device != null) {
            // The entry is removed before sending, so it is gone even if the disable request
            // fails.
            mFastReports.remove(device.getDeviceId());
            ACMsg msg = new ACMsg();
            msg.put("deviceId", device.getDeviceId());
            sendData(device, msg, "disableDeviceFastReport", callback, ack(callback));
        }
    }

    @Override
    public void disableAllDeviceFastReport() {
        // The values are copied first because each disableDeviceFastReport removes from the map. A
        // device that has since left the cached list is not found again, so its entry stays and no
        // request is sent for it.
        for (ACUserDevice device : new ArrayList<>(mFastReports.values())) {
            disableDeviceFastReport(device.getPhysicalDeviceId(), device.getSubDomainId(), null);
        }
    }

    @Override
    public void fetchCurrentProperty(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device != null) {
            // The request body is a FindQueryParameter built from the device's cloud deviceId. The
            // reply's value field reaches the callback as JSON text.
            sendData(device, new FindQueryParameter(device.getDeviceId()), "fetchCurrentProperty", callback, value(callback));
        }
    }

    @Override
    public void fetchWarningStatus(String physicalDeviceId, long subDomainId, PayloadCallback<String> callback) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device != null) {
            // Same request shape as fetchCurrentProperty; only the request name differs.
            sendData(device, new FindQueryParameter(device.getDeviceId()), "fetchWarningStatus", callback, value(callback));
        }
    }

    @Override
    public void fetchHistoryProperty(String physicalDeviceId, long subDomainId, QueryOption queryOption,
                                     final PayloadCallback<List<String>> callback) {
        ACUserDevice device = deviceOrError(physicalDeviceId, subDomainId, callback);
        if (device == null) {
            return;
        }
        // The queryOption travels inside a ScanQueryParameter. Each element of the reply's values
        // array is returned as its JSON text, in array order.
        sendData(device, new ScanQueryParameter(device.getDeviceId(), queryOption), "fetchHistoryProperty", callback,
                new Receiver<JsonElement>() {
                    @Override
                    public void onReceive(JsonElement data) {
                        List<String> values = new ArrayList<>();
                        for (JsonElement value : data.getAsJsonObject().getAsJsonArray("values")) {
                            values.add(value.toString());
                        }
                        callback.success(values);
                    }
                });
    }
}
