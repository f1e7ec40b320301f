/*
 * Client side of the cloud bind service for a logged-in user. Each public call checks its
 * arguments and login state, builds a named ACMsg and sends it through the inherited sendReq. An
 * ACMsgListener then turns the reply into the caller's payload. Listing devices also writes each
 * device's ids, names and key into preferences under indexed keys plus a count. That cache is read
 * back by the offline listing fallback and by getAESKey, and resetDeviceToken rewrites keys in it.
 * Device control sends a message locally, through the cloud, or one after the other, and bind,
 * share, unbind, owner-change and cloud-control calls wrap the callback with an ACEvent subclass
 * describing the action.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConstant;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceSecurityMode;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Declares no instance fields: the device cache lives in preferences and local discovery results
 * in the static ACConstant.deviceFinds, so every instance reads and writes the same shared data.
 */
public class ACBindManager extends ACBaseManager implements ACBindMgr {
    // 以下key是为了区分多个设备时，缓存本地多个设备的信息
    private final static String KEY_DEVICE_NUM = "galbetia_privatedevices_num";

    public ACBindManager() {
        // Passes "zc-bind", 1 and false to ACBaseManager; every sendReq call in this class runs
        // with that base configuration.
        super("zc-bind", 1, false);
    }

    @Override
    public void listDevices(PayloadCallback<List<ACUserDevice>> callback) {
        // Plain listing sends status=false and skips the local-discovery merge. Its errors reach
        // the caller's callback directly, with no fallback to the cache.
        listDevices(callback, false);
    }

    @Override
    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        // Listing with status asks the cloud for status and upgrades devices also found locally.
        // For error codes outside one range it answers from the preference cache instead (see
        // listDevices).
        listDevices(callback, true);
    }

    @Override
    public void getDeviceCount(int subDomainId, final PayloadCallback<Integer> callback) {
        // Login is checked before the message is built, and the return keeps the error from being
        // followed by a request.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg acMsg = ACMsg.getACMsg(null);
        acMsg.setName("getDeviceCountOfUser");
        // 0 代表查询所有的设备数量
        if (subDomainId > 0) {
            // Only positive ids are sent, as a string, so a negative id is treated like 0 and
            // counts every device.
            acMsg.put("subDomainId", String.valueOf(subDomainId));
        }
        sendReq(acMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                // The reply field "count" is read as an int and passed to success unchanged.
                callback.success(msg.getInt("count"));
            }
        });
    }

    @Override
    public void getDevices(int subDomainId, int offset, int limit, final PayloadCallback<List<ACUserDevice>> callback) {
        // Unlike the other device calls, no argument is validated here; only the login state is
        // checked.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg("");
            acMsg.setName("getDevicesOfUserExt");
            if (subDomainId > 0) {
                acMsg.put("subDomainId", String.valueOf(subDomainId));
            }
            // offset and limit are forwarded unchecked, so the server decides what zero or
            // negative values mean.
            acMsg.put("offset", offset);
            acMsg.put("limit", limit);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    // This path always copies the cloud "status" onto each device, ignores local
                    // discovery and writes nothing to the preference cache. An empty "devices"
                    // list gives an empty list on success.
                    List<ACObject> devices = msg.getList("devices");
                    List<ACUserDevice> temp = new ArrayList<>();
                    for (ACObject obj : devices) {
                        ACUserDevice device = new ACUserDevice(obj.getLong("deviceId"), obj.getLong("owner"), obj.getString("name"),
                                obj.getLong("subDomainId"), obj.getString("subDomainName"), obj.getString("aesKey"),
                                obj.getString("physicalDeviceId"));
                        // Attributes and profiles reach the returned objects only; saveUserDevice
                        // persists neither.
                        device.setAttributes(obj.getACObject("attributes"));
                        device.setProfiles(obj.getACObject("profiles"));
                        device.setStatus((int) obj.getLong("status"));
                        temp.add(device);
                    }
                    callback.success(temp);
                }
            });
        }
    }

    /**
     * Shared body of both listing calls. Only index 0 of needCheckOnline is read, so at least one
     * element is required; both callers pass exactly one.
     */
    private void listDevices(final PayloadCallback<List<ACUserDevice>> callback, final boolean... needCheckOnline) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg("");
            acMsg.setName("listDevicesExt");
            // The same flag asks the server to include status and decides which callback and which
            // merge logic below apply.
            acMsg.put("status", needCheckOnline[0]);
            // With status on, errors pass through the wrapper below. With it off, the caller's own
            // callback receives them.
            sendReq(acMsg, needCheckOnline[0] ? new BaseCallback() {

                @Override
                public void error(ACException e) {
                    // Codes from 3000 to 10000 inclusive reach the caller unchanged. Any other
                    // code, for example 2001 or 10001, is answered by
                    // listDevicesFromCacheWithStatus, which calls success with the cached list
                    // instead of error.
                    if (e.getErrorCode() >= 3000 && e.getErrorCode() <= 10000) {
                        callback.error(e);
                    } else {
                        listDevicesFromCacheWithStatus(callback);
                    }
                }

                @Override
                public void onFinish() {
                    // Forwards the finish notification, so the caller still gets it when the
                    // wrapper has swallowed an error.
                    callback.onFinish();
                }

            } : callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    List<ACObject> devices = msg.getList("devices");
                    List<ACUserDevice> temp = new ArrayList<>();
                    final int deviceSize = devices.size();
                    // The count is stored before the per-index entries. Slots from an earlier,
                    // longer list stay in preferences but are never read, because every reader
                    // stops at this count: after a list of 5 and then one of 3, slots 3 and 4
                    // remain but are ignored.
                    PreferencesUtils.putInt(AC.context, KEY_DEVICE_NUM, deviceSize);
                    for (int i = 0; i < deviceSize; i++) {
                        ACObject obj = devices.get(i);
                        ACUserDevice device;
                        device = new ACUserDevice(obj.getLong("deviceId"), obj.getLong("owner"), obj.getString("name"),
                                obj.getLong("subDomainId"), obj.getString("subDomainName"), obj.getString("aesKey"),
                                obj.getString("physicalDeviceId"));
                        device.setAttributes(obj.getACObject("attributes"));
                        device.setProfiles(obj.getACObject("profiles"));
                        // Status is set only when requested; otherwise each device keeps whatever
                        // status ACUserDevice starts with.
                        if (needCheckOnline[0]) {
                            long status = obj.getLong("status");
                            //本地在线
                            if (null != ACConstant.deviceFinds && ACConstant.deviceFinds.size() > 0) {
                                for (ACDeviceFind find : ACConstant.deviceFinds) {
                                    if (find.getPhysicalDeviceId().equals(device.getPhysicalDeviceId())) {
                                        // A locally discovered device moves from cloud status 0 to
                                        // 2 and from any other cloud status to 3, so 1 becomes 3.
                                        // Without a local match the cloud value is kept. The loop
                                        // does not stop at a match, so a second entry with the
                                        // same id applies the rule again and turns 2 into 3.
                                        status = status == 0 ? 2 : 3;
                                    }
                                }
                            }
                            device.setStatus((int) status);
                        }
                        temp.add(device);
                        // Caching happens in both modes, with the device's position in the reply
                        // as its slot index, so cached order follows the server's order.
                        saveUserDevice(device, i);
                    }
                    // success receives the list only after every device has been cached.
                    callback.success(temp);
                }
            });
        }
    }

    /**
     * Each field goes under "galbetia_privatedevice" + index + a suffix; index 2 gives
     * "galbetia_privatedevice2_deviceId". Status, attributes and profiles are not stored, so
     * restored devices lack them.
     */
    private void saveUserDevice(ACUserDevice device, int index) {
        PreferencesUtils.putString(AC.context, "galbetia_privatedevice" + index + "_aesKey", device.getAesKey());
        PreferencesUtils.putLong(AC.context, "galbetia_privatedevice" + index + "_deviceId", device.getDeviceId());
        PreferencesUtils.putLong(AC.context, "galbetia_privatedevice" + index + "_owner", device.getOwner());
        PreferencesUtils.putString(AC.context, "galbetia_privatedevice" + index + "_physicalDeviceId", device.getPhysicalDeviceId());
        PreferencesUtils.putLong(AC.context, "galbetia_privatedevice" + index + "_subDomainId", device.getSubDomainId());
        PreferencesUtils.putString(AC.context, "galbetia_privatedevice" + index + "_subDomain", device.getSubDomain());
        PreferencesUtils.putString(AC.context, "galbetia_privatedevice" + index + "_deviceName", device.getName());
    }

    private ACUserDevice restoreUserDevice(int index) {
        // Missing numeric entries come back as 0. The seven keys here must match the ones written
        // by saveUserDevice, or restored devices lose fields.
        long deviceId = PreferencesUtils.getLong(AC.context, "galbetia_privatedevice" + index + "_deviceId", 0);
        long owner = PreferencesUtils.getLong(AC.context, "galbetia_privatedevice" + index + "_owner", 0);
        String name = PreferencesUtils.getString(AC.context, "galbetia_privatedevice" + index + "_deviceName");
        long subDomainId = PreferencesUtils.getLong(AC.context, "galbetia_privatedevice" + index + "_subDomainId", 0);
        String subDomain = PreferencesUtils.getString(AC.context, "galbetia_privatedevice" + index + "_subDomain");
        String aesKey = PreferencesUtils.getString(AC.context, "galbetia_privatedevice" + index + "_aesKey");
        String physicalDeviceId = PreferencesUtils.getString(AC.context, "galbetia_privatedevice" + index + "_physicalDeviceId");
        // Builds a new object on every call, so changes made to it do not touch the cache.
        return new ACUserDevice(deviceId, owner, name, subDomainId, subDomain, aesKey, physicalDeviceId);
    }

    //只是通过xlink的服务发现来确定用户设备在线，不用访问云端
    public void listDevicesFromCacheWithStatus(final PayloadCallback<List<ACUserDevice>> callback) {
        // Works only from preferences and ACConstant.deviceFinds, with no network request. With no
        // saved count the default 0 gives an empty list.
        List<ACUserDevice> temp = new ArrayList<>();
        int devicesSize = PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, 0);
        for (int i = 0; i < devicesSize; i++) {
            ACUserDevice device = restoreUserDevice(i);
            //本地在线
            if (null != ACConstant.deviceFinds && ACConstant.deviceFinds.size() > 0) {
                for (ACDeviceFind find : ACConstant.deviceFinds) {
                    if (device.getPhysicalDeviceId().equals(find.getPhysicalDeviceId())) {
                        // A cached device found in local discovery gets status 2. There is no
                        // cloud status to combine here, so the value never becomes 3, and
                        // unmatched devices keep the object's default status.
                        device.setStatus(2);
                    }
                }
            }
            temp.add(device);
        }
        // Always reports success, even when the cache is empty.
        callback.success(temp);
    }

    @Override
    public boolean isDeviceLocalOnline(String physicalDeviceId) {
        // An empty id returns false without scanning the discovery list.
        if (physicalDeviceId.length() <= 0) {
            return false;
        }
        // Only the shared local discovery list is consulted, so the answer reflects the last local
        // discovery and never asks the cloud.
        if (null != ACConstant.deviceFinds && ACConstant.deviceFinds.size() > 0) {
            for (ACDeviceFind find : ACConstant.deviceFinds) {
                if (find.getPhysicalDeviceId().equals(physicalDeviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void listUsers(final String subDomain, final long deviceId, final PayloadCallback<List<ACDeviceUser>> callback) {
        // Parameter checks come before the login check, here and in the methods below, so an
        // invalid id reports INVALID_PARAMETERS even when logged out.
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("listUsers");
            acMsg.put("deviceId", deviceId);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    List<ACObject> users = msg.getList("users");
                    List<ACDeviceUser> temp = new ArrayList<>();
                    for (ACObject obj : users) {
                        // Each user entry is copied field by field, profile included, into an
                        // ACDeviceUser. An empty "users" list gives an empty list on success.
                        long uid = obj.getLong("userId");
                        long did = obj.getLong("deviceId");
                        long userType = obj.getLong("userType");
                        String phone = obj.getString("phone");
                        String email = obj.getString("email");
                        String nickName = obj.getString("nickName");
                        ACObject profile = obj.getACObject("profile");
                        temp.add(new ACDeviceUser(uid, did, userType, phone, email, nickName, profile));
                    }
                    callback.success(temp);
                }
            });
        }
    }

    @Override
    public void bindDevice(final String subDomain, String physicalDeviceId, String name, final PayloadCallback<ACUserDevice> callback) {
        //由于要收集操作记录，这里的callback包一层
        final PayloadEventCallback callbackWrapper = new PayloadEventCallback(new BindEvent(subDomain, physicalDeviceId, null), callback);
        // The event is built from the raw arguments before any check, so validation and login
        // errors also go through the wrapper. deviceId is null because no device id is known
        // before the reply.
        if (physicalDeviceId.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("bindDevice");
            acMsg.put("physicalDeviceId", physicalDeviceId);
            // name is optional: when null the "name" key is left out of the request.
            if (null != name) {
                acMsg.put("name", name);
            }
            sendReq(acMsg, callbackWrapper, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    ACObject device = (ACObject) msg.get("device");
                    // A reply without a "device" object becomes INTERNAL_ERROR rather than a
                    // device with default fields.
                    if (null == device) {
                        callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR));
                    } else {
                        long did = device.getLong("deviceId");
                        long owner = device.getLong("owner");
                        String deviceName = device.getString("name");
                        long subDomainId = device.getLong("subDomainId");
                        String subDomainName = device.getString("subDomainName");
                        String aesKey = device.getString("aesKey");
                        String deviceId = device.getString("physicalDeviceId");
                        // success is delivered before local discovery starts. The discovery
                        // callbacks below are empty, so its results and errors are discarded here
                        // and never reach the caller.
                        callbackWrapper.success(new ACUserDevice(did, owner, deviceName, subDomainId, subDomainName, aesKey, deviceId));
                        AC.findLocalDevice(1500, new PayloadCallback<List<ACDeviceFind>>() {
                            @Override
                            public void success(List<ACDeviceFind> v) {

                            }

                            @Override
                            public void error(ACException e) {

                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void bindDeviceWithShareCode(String shareCode, final PayloadCallback<ACUserDevice> callback) {
        //由于要收集操作记录，这里的callback包一层
        final PayloadEventCallback callbackWrapper = new PayloadEventCallback(new BindEvent(shareCode), callback);
        // The share-code event records only user_type "normal"; it sets no subDomain, physical id
        // or device id.
        if (shareCode.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            // No subDomain is supplied, so the request uses an empty one and the reply provides
            // subDomainId and subDomainName.
            ACMsg acMsg = ACMsg.getACMsg("");
            acMsg.setName("bindDeviceWithShareCode");
            acMsg.put("shareCode", shareCode);
            sendReq(acMsg, callbackWrapper, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    ACObject device = (ACObject) msg.get("device");
                    if (null == device) {
                        callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR));
                    } else {
                        long did = device.getLong("deviceId");
                        long owner = device.getLong("owner");
                        String name = device.getString("name");
                        long subDomainId = device.getLong("subDomainId");
                        String subDomainName = device.getString("subDomainName");
                        String aesKey = device.getString("aesKey");
                        String deviceId = device.getString("physicalDeviceId");
                        // Same reply parsing and the same discarded discovery call as bindDevice;
                        // only the request differs.
                        callbackWrapper.success(new ACUserDevice(did, owner, name, subDomainId, subDomainName, aesKey, deviceId));
                        AC.findLocalDevice(1500, new PayloadCallback<List<ACDeviceFind>>() {
                            @Override
                            public void success(List<ACDeviceFind> v) {

                            }

                            @Override
                            public void error(ACException e) {

                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void bindDeviceWithUser(final String subDomain, final long deviceId, final String account, final VoidCallback callback) {
        //由于要收集操作记录，这里的callback包一层
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new ShareEvent(subDomain, deviceId, account), callback);
        // Needs a positive device id and a non-empty account; the account string is sent exactly
        // as given.
        if (deviceId <= 0 || account.length() <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("bindDeviceWithUser");
            acMsg.put("deviceId", deviceId);
            acMsg.put("account", account);
            // No ACMsgListener is passed, so this class parses no reply fields; the wrapper gets
            // the outcome straight from sendReq.
            sendReq(acMsg, callbackWrapper);
        }
    }

    @Override
    public void unbindDevice(final String subDomain, final long deviceId, final VoidCallback callback) {
        //由于要收集操作记录，这里的callback包一层
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new UnbindEvent(subDomain, deviceId, "normal"), callback);
        // This self-unbind records user_type "normal" in its event, while unbindDeviceWithUser
        // records "master" plus the removed user's id.
        if (deviceId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("unbindDevice");
            acMsg.put("deviceId", deviceId);
            sendReq(acMsg, callbackWrapper);
        }
    }

    @Override
    public void unbindDeviceWithUser(final String subDomain, final long userId, final long deviceId, final VoidCallback callback) {
        //由于要收集操作记录，这里的callback包一层
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new UnshareEvent(subDomain, deviceId, userId), callback);
        // Both ids must be positive; userId 0 fails with INVALID_PARAMETERS before the login
        // check.
        if (deviceId <= 0 || userId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("unbindDeviceWithUser");
            acMsg.put("deviceId", deviceId);
            acMsg.put("userId", userId);
            sendReq(acMsg, callbackWrapper);
        }
    }

    @Override
    public void getShareCode(String subDomain, final long deviceId, PayloadCallback<String> callback) {
        // Delegates with timeout 0, which the overload below leaves out of the request.
        getShareCode(subDomain, deviceId, 0, callback);
    }

    @Override
    public void getShareCode(String subDomain, final long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("getShareCode");
            acMsg.put("deviceId", deviceId);
            // Zero or negative timeouts are not sent, so 0 sends only deviceId; a positive timeout
            // is sent as is.
            if (timeout > 0) {
                acMsg.put("timeout", timeout);
            }
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    String shareCode = msg.getString("shareCode");
                    callback.success(shareCode);
                }
            });
        }
    }

    @Override
    public void fetchShareCode(long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            // Unlike getShareCode, this call and refreshShareCode always send timeout, even 0, and
            // build the message with a null subDomain.
            ACMsg acMsg = ACMsg.getACMsg(null);
            acMsg.setName("fetchDeviceShareCode");
            acMsg.put("deviceId", deviceId);
            acMsg.put("timeout", timeout);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    callback.success(msg.getString("shareCode"));
                }
            });
        }
    }

    @Override
    public void refreshShareCode(long deviceId, int timeout, final PayloadCallback<String> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(null);
            // Same request shape as fetchShareCode under a different message name; the reply's
            // "shareCode" is read the same way.
            acMsg.setName("refreshDeviceShareCode");
            acMsg.put("deviceId", deviceId);
            acMsg.put("timeout", timeout);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    callback.success(msg.getString("shareCode"));
                }
            });
        }
    }

    @Override
    public void changeOwner(final String subDomain, final long deviceId, long userId, final VoidCallback callback) {
        //由于要收集操作记录，这里的callback包一层
        final VoidEventCallback callbackWrapper = new VoidEventCallback(new ChangeEvent(subDomain, deviceId, userId), callback);
        // ChangeEvent stores the target user under "change_to", and the wrapper sees validation
        // and login errors too.
        if (deviceId <= 0 || userId <= 0) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("changeOwner");
            acMsg.put("deviceId", deviceId);
            acMsg.put("userId", userId);
            sendReq(acMsg, callbackWrapper);
        }
    }

    @Override
    public void changeDevice(String subDomain, String physicalDeviceId, long deviceId, final VoidCallback callback) {
        // Not wrapped in an event callback, so every outcome goes straight to the caller's
        // callback.
        if (physicalDeviceId.length() <= 0 || deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("changeDevice");
            acMsg.put("physicalDeviceId", physicalDeviceId);
            acMsg.put("deviceId", deviceId);
            sendReq(acMsg, callback);
        }
    }

    @Override
    public void changeName(String subDomain, long deviceId, String name, VoidCallback callback) {
        // A non-empty name is required; the request is sent under the name "modifyDevice".
        if (deviceId <= 0 || name.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("modifyDevice");
            acMsg.put("deviceId", deviceId);
            acMsg.put("name", name);
            sendReq(acMsg, callback);
        }
    }

    @Override
    public void isDeviceOnline(String subDomain, long deviceId, String physicalDeviceId, final PayloadCallback<Boolean> callback) {
        // Fails only when both identifiers are missing: deviceId 0 with "" is rejected, while
        // deviceId 5 with "" passes.
        if (deviceId <= 0 && physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("isDeviceOnline");
            // Each identifier is added only when present, so both are sent when both are given.
            if (deviceId > 0) {
                acMsg.put("deviceId", deviceId);
            }
            if (physicalDeviceId.length() > 0) {
                acMsg.put("physicalDeviceId", physicalDeviceId);
            }
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    // The answer comes from the cloud's "online" flag; local discovery is not
                    // consulted, unlike isDeviceLocalOnline.
                    boolean out = msg.getBoolean("online");
                    callback.success(out);
                }
            });
        }
    }

    @Override
    public void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> callback) {
        // Delegates to the deprecated overload with a null subDomain, so the request is built from
        // getACMsg(null).
        isDeviceBound(null, physicalDeviceId, callback);
    }

    /**
     * @param subDomain 软硬件结合的产品，不用传subDomain，硬件集成xlink之后生成subDomain
     * @deprecated
     */
    @Deprecated
    @Override
    public void isDeviceBound(String subDomain, String physicalDeviceId, final PayloadCallback<Boolean> callback) {
        if (physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("isDeviceBound");
            acMsg.put("physicalDeviceId", physicalDeviceId);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    boolean out = msg.getBoolean("bound");
                    callback.success(out);
                }
            });
        }
    }

    @Override
    public void resetDeviceToken(String subDomain, final long deviceId, final VoidCallback callback) {
        // Here subDomain must also be non-empty, a stricter rule than most other device calls in
        // this class.
        if (subDomain.length() <= 0 || deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("updateAccessKey");
            acMsg.put("deviceId", deviceId);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    long did = msg.getLong("deviceId");
                    String aesKey = msg.getString("aesKey");
                    // Every cached slot whose deviceId matches the reply gets the new aesKey
                    // before success is reported, so a later DYNAMIC_ENCRYPTED getAESKey reads the
                    // new key. Devices not in the cache are left untouched.
                    int devicesSize = PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, 0);
                    for (int i = 0; i < devicesSize; i++) {
                        if (did == PreferencesUtils.getLong(AC.context, "galbetia_privatedevice" + i + "_deviceId", 0)) {
                            PreferencesUtils.putString(AC.context, "galbetia_privatedevice" + i + "_aesKey", aesKey);
                        }
                    }
                    callback.success();
                }
            });
        }
    }

    @Override
    public void setDeviceProfile(String subDomain, long deviceId, ACObject deviceProfile, final VoidCallback callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("setDeviceProfile");
            acMsg.put("deviceId", deviceId);
            // The profile object is put into the request as given, with no check of its contents.
            acMsg.put("deviceProfile", deviceProfile);
            sendReq(acMsg, callback);
        }
    }

    @Override
    public void getDeviceProfile(String subDomain, long deviceId, final PayloadCallback<ACObject> callback) {
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        } else if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("getDeviceProfile");
            acMsg.put("deviceId", deviceId);
            sendReq(acMsg, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    // The reply's "deviceProfile" object is handed to success unchanged.
                    ACObject deviceProfile = msg.getACObject("deviceProfile");
                    callback.success(deviceProfile);
                }
            });
        }
    }

    @Override
    public void sendToDeviceWithOption(final String subDomain, final String physicalDeviceId, final ACDeviceMsg msg, int option, final PayloadCallback<ACDeviceMsg> callback) {
        // These checks run before option is looked at, so every route needs a non-empty id and a
        // non-null message. The login check happens only on the cloud leg, inside sendToDevice.
        if (physicalDeviceId.length() <= 0 || null == msg) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // 1: local only, 2: cloud only, 4: cloud first, otherwise local first
        if (option == AC.ONLY_LOCAL) {
            // Local sends here always use the default local timeout.
            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg, AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, callback);
        } else if (option == AC.ONLY_CLOUD) {
            sendToDevice(subDomain, physicalDeviceId, msg, callback);
        } else if (option == AC.CLOUD_FIRST) {
            // A cloud success goes straight through. On any cloud error that error is dropped, and
            // the caller receives only the result of the local attempt.
            sendToDevice(subDomain, physicalDeviceId, msg, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg v) {
                    callback.success(v);
                }

                @Override
                public void error(ACException error) {
                    // The local retry runs on a new thread rather than on the thread delivering
                    // the cloud error.
                    new Thread() {
                        @Override
                        public void run() {
                            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg, AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, callback);
                        }
                    }.start();
                }
            });
        } else {
            // Any option other than the three above, such as 0 or 3, takes the local-first route.
            // Only the cloud leg gets the ControlEvent wrapper from sendToDevice; the local call
            // here has none.
            AC.deviceLocalManager.sendToDevice(physicalDeviceId, msg, AC.SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg v) {
                    callback.success(v);
                }

                @Override
                public void error(ACException e) {
                    // A local failure is dropped and the caller receives only the cloud attempt's
                    // result.
                    sendToDevice(subDomain, physicalDeviceId, msg, callback);
                }
            });
        }
    }

    private void sendToDevice(String subDomain, String physicalDeviceId, final ACDeviceMsg msg, PayloadCallback<ACDeviceMsg> callback) {
        //由于要收集操作记录，这里的callback包一层
        final PayloadEventCallback callbackWrapper = new PayloadEventCallback(new ControlEvent("cloud", subDomain, physicalDeviceId, msg), callback);
        // Code 63 and code 200 are rejected, while 64 and 199 are sent; the check runs before
        // login.
        if (msg.getCode() < 64 || msg.getCode() >= 200) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid code, range should be in [64,200)"));
        } else if (!AC.accountMgr().isLogin()) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            ACMsg acMsg = ACMsg.getACMsg(subDomain);
            acMsg.setName("sendToDevice");
            // subDomain is passed to getACMsg and also put into the body as its own field.
            acMsg.put("subDomain", subDomain);
            acMsg.put("physicalDeviceId", physicalDeviceId);
            acMsg.put("messageCode", msg.getCode());
            if (null != msg.getDescription()) {
                acMsg.put("description", msg.getDescription());
            }
            //send bytes from here
            byte[] msgBytes = msg.getContent();
            if (null != msgBytes) {
                // The content is sent as a stream payload with its exact byte length. Null content
                // sends a null stream with length 0 instead of failing.
                acMsg.setStreamPayload(new ByteArrayInputStream(msgBytes), msgBytes.length);
            } else {
                acMsg.setStreamPayload(null, 0);
            }
            sendReq(acMsg, callbackWrapper, new ACMsgListener() {
                @Override
                public void finish(ACMsg msg) {
                    try {
                        // Inside this listener msg is the reply ACMsg, shadowing the
                        // device-message parameter. The reply's "code" arrives as a string; a
                        // non-numeric value becomes INTERNAL_ERROR carrying the parse error's
                        // text.
                        int code = Integer.parseInt(msg.getString("code"));
                        // The reply payload bytes become the content of the returned device
                        // message.
                        ACDeviceMsg deviceMsg = new ACDeviceMsg(code, msg.getPayload());
                        callbackWrapper.success(deviceMsg);
                    } catch (NumberFormatException e) {
                        callbackWrapper.error(new ACException(ACException.INTERNAL_ERROR, e.toString()));
                    }
                }
            });
        }
    }

    /**
     * Package-private key lookup. Both handled cases return or throw, so only other modes reach
     * the final return of null.
     */
    String getAESKey(final String physicalDeviceId, ACDeviceSecurityMode mode) throws ACException {
        switch (mode) {
            case DYNAMIC_ENCRYPTED:
                // The count defaults to -1 here, so with no prior listing the loop does not run
                // and ENTRY_EMPTY is thrown. The first cached slot whose physicalDeviceId matches
                // supplies the key.
                int devicesSize = PreferencesUtils.getInt(AC.context, KEY_DEVICE_NUM, -1);
                for (int i = 0; i < devicesSize; i++) {
                    ACUserDevice device = restoreUserDevice(i);
                    if (device.physicalDeviceId.equals(physicalDeviceId)) {
                        return device.getAesKey();
                    }
                }
                throw new ACException(ACException.ENTRY_EMPTY, "please make sure you have bound this device first");
            case STATIC_ENCRYPTED:
                String aesKey;
                // Ids longer than 16 characters are cut to their first 16. Shorter ones get '0'
                // characters in front up to 16, so "ABC123" gets 10 zeros. An id of exactly 16
                // takes the padding branch with no padding and is returned unchanged.
                if (physicalDeviceId.length() > 16) {
                    aesKey = physicalDeviceId.substring(0, 16);
                } else {
                    int len = 16 - physicalDeviceId.length();
                    aesKey = "0000000000000000".substring(0, len);
                    aesKey += physicalDeviceId;
                }
                return aesKey;
            default:
                break;
        }
        return null;
    }

    /**
     * Records an owner change as action "change_owner". If a data put throws JSONException, the
     * trace is printed and the event keeps whatever was filled in before the failing put.
     */
    private static class ChangeEvent extends ACEvent {
        private ChangeEvent(String subDomain, long deviceId, long userId) {
            super("apm_app_device_manage", "change_owner", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                this.data.put("user_type", "master");
                this.data.put("change_to", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same "unbind" action as UnbindEvent; it is told apart by the "unbind_uid" entry and
     * its fixed "master" user_type.
     */
    private static class UnshareEvent extends ACEvent {
        private UnshareEvent(String subDomain, long deviceId, Long userId) {
            super("apm_app_device_manage", "unbind", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                this.data.put("user_type", "master");
                this.data.put("unbind_uid", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the target account under "share_to" with user_type fixed to "master".
     */
    private static class ShareEvent extends ACEvent {
        private ShareEvent(String subDomain, Long deviceId, String shareTo) {
            super("apm_app_device_manage", "share", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                this.data.put("user_type", "master");
                this.data.put("share_to", shareTo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes user_type from the caller rather than fixing it; unbindDevice passes "normal".
     */
    private static class UnbindEvent extends ACEvent {
        private UnbindEvent(String subDomain, Long deviceId, String userType) {
            super("apm_app_device_manage", "unbind", null);
            try {
                this.subDomain = subDomain;
                this.deviceId = deviceId;
                this.data.put("user_type", userType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first constructor records subDomain, physical id and a device id that may be null. The
     * second records only user_type "normal" and leaves the inherited fields unset.
     */
    private static class BindEvent extends ACEvent {
        private BindEvent(String subDomain, String physicalDeviceId, Long deviceId) {
            super("apm_app_device_manage", "bind", null);
            try {
                this.subDomain = subDomain;
                this.physicalDeviceId = physicalDeviceId;
                this.deviceId = deviceId;
                this.data.put("user_type", "master");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private BindEvent(String shareCode) {
            super("apm_app_device_manage", "bind", null);
            try {
                this.data.put("user_type", "normal");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
