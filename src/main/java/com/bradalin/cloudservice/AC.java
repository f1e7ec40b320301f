/*
 * Serves as the static entry point of the SDK: init stores the application context, major domain,
 * mode, region and phone id in static fields and creates the event manager, so it must run before
 * the request methods that read them. sendToService and sendToServiceWithoutSign check their input
 * and wrap the caller's callback together with a ServiceEvent that describes the call. They then
 * pick a route (the explicit UDS address, or else the configured router) and run an
 * ACServiceClient on the AsyncTask thread pool. All local-network discovery, data receivers and
 * observers go to one shared ACDeviceLocalManager. Most manager accessors lazily create one
 * instance kept in a static field, while the timer accessors build a new object on each call.
 */
package com.bradalin.cloudservice;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACClassDataMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACDataMgr;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACProductMgr;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.service.ACWeatherMgr;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * AC的入口类.使用AC的各个管理类都需要使用这里的接口创建管理类的示例
 */
public class AC {

    /**
     * 当前在测试环境运行
     */
    public static final int TEST_MODE = 0;
    /**
     * 当前在生产环境运行
     */
    public static final int PRODUCTION_MODE = 1;

    /**
     * 使用局域网的设备
     */
    public static final int DEVICE_AP = -2;

    /**
     * 仅使用本地UDS进行通讯
     */
    public static final int ONLY_LOCAL = 1;
    /**
     * 仅通过AbleCloud服务器进行通讯
     */
    public static final int ONLY_CLOUD = 2;
    /**
     * 优先使用本地UDS进行通讯
     */
    public static final int LOCAL_FIRST = 3;
    /**
     * 优先使用AbleCloud服务器进行通讯
     */
    public static final int CLOUD_FIRST = 4;

    /**
     * 设置中国地区入口
     */
    public static final int REGIONAL_CHINA = 0;
    /**
     * 设置非中国地区入口，优先使用东南亚服务器
     */
    public static final int REGIONAL_SOUTHEAST_ASIA = 1;
    /**
     * 设置非中国地区入口，优先使用华东服务器
     */
    public static final int REGIONAL_EAST_CHINA = 2;
    /**
     * 设置非中国地区入口，优先使用北美服务器
     */
    public static final int REGIONAL_NORTH_AMERICA = 3;
    /**
     * 设置非中国地区入口，优先使用中欧服务器
     */
    public static final int REGIONAL_CENTRAL_EUROPE = 4;

    //----default timeouts in ms
    public static int INIT_APP_DEFAULT_TIMEOUT = 2000;
    /**
     * Timeouts are in milliseconds and are non-final statics, so a change applies process-wide to
     * every later reader.
     */
    public static int SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT = 3000;
    public static int FIND_DEVICE_DEFAULT_TIMEOUT = 3000;
    public static int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60000;
    /**
     * Set only by init and null before it; sendToService reads the stored user id through this
     * context.
     */
    public static Context context;
    public static String majorDomain;
    public static long majorDomainId;
    /**
     * Derived from the context in init through ACUtils, so it is only available after init.
     */
    public static String phoneId;
    /**
     * Optional UDS address; while it is null, requests are routed to ACConfiguration's router
     * address.
     */
    private static String address;
    static ACEventManager sEventManager;
    /**
     * Package-visible and created at class load; each ACAbsDataManager registers itself with this
     * socket manager when it is constructed.
     */
    static ACSocketManager sSockectManager;
    /**
     * Every local discovery, receiver, observer and link-quality call in this class delegates to
     * this single instance.
     */
    static ACDeviceLocalManager deviceLocalManager;

    /**
     * Each manager field below starts null, is filled by its accessor on first call, and is
     * returned unchanged afterwards.
     */
    private static ACAccountMgr accountMgr;
    private static ACBindMgr bindMgr;
    private static ACDeviceMgr deviceMgr;
    private static ACNotificationMgr notificationMgr;
    private static ACPushMgr pushMgr;
    private static ACClassDataMgr classDataMgr;
    private static ACDeviceDataManager deviceDataMgr;
    private static ACDataMgr customDataMgr;
    private static ACOTAMgr otaMgr;
    private static ACFeedbackMgr feedbackMgr;
    private static ACFileMgr fileMgr;
    private static ACWeatherMgr weatherMgr;
    private static ACRankingMgr rankingMgr;
    private static ACProductMgr productMgr;

    static {
        // Runs when AC is loaded, so these two managers exist whether or not init has been called.
        sSockectManager = new ACSocketManager();
        deviceLocalManager = new ACDeviceLocalManager();
    }

    /**
     * 初始化AC，使用AbleCloud其他接口前必须先调用这个方法
     *
     * @param app          application
     * @param majorDomain  应用的major域
     * @param majorDomainId major域的id
     */
    public static void init(Application app, String majorDomain, long majorDomainId) {
        // Same as the four-argument form with PRODUCTION_MODE.
        init(app, majorDomain, majorDomainId, PRODUCTION_MODE);
    }

    /**
     * 一般只有在调测的时候才会使用TEST_MODE，否则使用PRODUCTION_MODE
     *
     * @param app          application
     * @param majorDomain  应用的major域
     * @param majorDomainId major域的id
     * @param mode         运行模式，TEST_MODE 或者 PRODUCTION_MODE
     */
    public static void init(Application app, String majorDomain, long majorDomainId, int mode) {
        // Same as the full form with REGIONAL_CHINA as the region.
        init(app, majorDomain, majorDomainId, mode, REGIONAL_CHINA);
    }

    /**
     * 一般只有在调测的时候才会使用TEST_MODE，否则使用PRODUCTION_MODE
     *
     * @param app                application
     * @param majorDomain        应用的major域
     * @param majorDomainId      major域的id
     * @param mode               运行模式，TEST_MODE 或者 PRODUCTION_MODE
     * @param regional           连接服务器的地区
     */
    public static void init(Application app, String majorDomain, long majorDomainId, int mode, int regional) {
        // Keeps the application-wide context rather than the passed object, so the static field is
        // tied to the process context.
        AC.context = app.getApplicationContext();
        AC.majorDomain = majorDomain;
        AC.majorDomainId = majorDomainId;
        // Mode and region go to ACConfiguration as given; no range check is made here.
        ACConfiguration.setMode(mode);
        ACConfiguration.setRegional(regional);
        // Must follow the context assignment above, because the phone id is computed from
        // AC.context.
        AC.phoneId = ACUtils.getPhoneId(AC.context);
        // Calling init again replaces the previous event manager with a new one.
        sEventManager = new ACEventManager(AC.context);
    }

    /**
     * 设置服务请求发往的目标UDS地址，未设置时使用ROUTER地址
     */
    public static void setSendToLocalUDS(String address) {
        // Passing null sends later requests back to the router address.
        AC.address = address;
    }

    /**
     * Makes the same choice that both send methods make inline: the UDS address if set, otherwise
     * the router address from ACConfiguration.
     */
    static String route() { return address != null ? address : ACConfiguration.getRouterAddr(); }

    /**
     * 设置目标 ROUTER地址
     */
    public static void setRouterAddress(String routerAddress) {
        // This address is used only while no UDS address has been set through setSendToLocalUDS.
        ACConfiguration.setRouterAddr(routerAddress);
    }

    /**
     * 设置连接服务器的地区
     */
    public static void setRegional(int regional){
        ACConfiguration.setRegional(regional);
    }

    /**
     * 调用通过sdk向ablecloud服务器请求，不带scode
     *
     * @param msg      请求内容。请求中的service name, method, request 成员变量都是必须的
     * @param callback 当ablecloud服务返回结果或错误的时候，callback会被调用
     */
    public static void sendToService(final String serviceName, int version, final ACMsg msg, PayloadCallback<ACMsg> callback) {
        // Forwards a null scode, which then becomes the message context.
        sendToService(null, serviceName, version, msg, callback);
    }

    /**
     * 调用通过sdk向ablecloud服务器请求，需要已登录
     *
     * @param msg      请求内容。请求中的service name, method, request 成员变量都是必须的.
     * @param callback 当ablecloud服务返回结果或错误的时候，callback会被调用
     */
    public static void sendToService(final String scode, final String serviceName, int version, final ACMsg msg, PayloadCallback<ACMsg> callback) {
        // The method name feeds the event even when the request is later rejected; a null msg
        // leaves it null.
        String method = null;
        if (msg != null) {
            method = msg.getName();
        }
        // The event is labelled "anonymity" on this login-checked path and "normal" on the
        // unsigned path.
        ServiceEvent event = new ServiceEvent("anonymity", serviceName, version, method);
        // Both the error and the success paths below go through this wrapper, so the ServiceEvent
        // sees every outcome.
        final PayloadEventCallback<ACMsg> callbackWrapper = new PayloadEventCallback<ACMsg>(event, callback);
        // Rejects the call before any network work; for example, version 0 or an empty service
        // name leads to INVALID_PARAMETERS.
        if (serviceName.length() > 0 && version > 0 && msg != null) {
            // Login is judged only by a stored user id that defaults to -1, so a missing, zero or
            // negative id gives NO_LOGIN and nothing is sent.
            long userId = PreferencesUtils.getLong(context, "galbetia_private_userId", -1L);
            if (userId <= 0) {
                callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
                return;
            }
            // The scode, which may be null, is set as the message context before sending.
            msg.setContext(scode);
            // The UDS address wins when set; otherwise the router address from ACConfiguration is
            // used.
            String route = address;
            if (route == null) {
                route = ACConfiguration.getRouterAddr();
            }

            // The listener turns a finished response into success on the wrapper; the client also
            // holds the wrapper itself.
            ACMsgListener listener = new ACMsgListener() {
                @Override
                public void finish(ACMsg response) {
                    callbackWrapper.success(response);
                }
            };

            // Runs on the shared thread pool instead of AsyncTask's default serial executor, so
            // several requests can be in flight at once.
            new ACServiceClient(serviceName, version, route, msg, callbackWrapper, listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    /**
     * 调用通过sdk向ablecloud服务器请求，不带scode，不需要登录
     *
     * @param msg      请求内容。请求中的service name, method, request 成员变量都是必须的
     * @param callback 当ablecloud服务返回结果或错误的时候，callback会被调用
     */
    public static void sendToServiceWithoutSign(final String serviceName, int version, final ACMsg msg, PayloadCallback<ACMsg> callback) {
        // Forwards a null scode to the full unsigned form.
        sendToServiceWithoutSign(null, serviceName, version, msg, callback);
    }

    /**
     * 调用通过sdk向ablecloud服务器请求，不需要登录
     *
     * @param msg      请求内容。请求中的service name, method, request 成员变量都是必须的.
     * @param callback 当ablecloud服务返回结果或错误的时候，callback会被调用
     */
    public static void sendToServiceWithoutSign(final String scode, final String serviceName, int version, final ACMsg msg, PayloadCallback<ACMsg> callback) {
        String method = null;
        if (msg != null) {
            method = msg.getName();
        }
        ServiceEvent event = new ServiceEvent("normal", serviceName, version, method);
        final PayloadEventCallback<ACMsg> callbackWrapper = new PayloadEventCallback<ACMsg>(event, callback);
        if (serviceName.length() > 0 && version > 0 && msg != null) {
            // Unlike sendToService, no stored user id is checked; an explicit ACContext is built
            // from the major domain, the scode and a fixed 0L.
            ACContext context = new ACContext(majorDomain,scode,0L);
            context.setAccessMode("1");
            // Replaces any context already on the message with the one built above, including its
            // access mode.
            msg.setContext(context);
            String route = address;
            if (route == null) {
                route = ACConfiguration.getRouterAddr();
            }

            ACMsgListener listener = new ACMsgListener() {
                @Override
                public void finish(ACMsg response) {
                    callbackWrapper.success(response);
                }
            };

            new ACServiceClient(serviceName, version, route, msg, callbackWrapper, listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    /**
     * Describes one service call for the event wrapper: the event name is fixed and the type comes
     * from the caller.
     */
    private static class ServiceEvent extends ACEvent {

        private ServiceEvent(String type, String serviceName, int version, String method) {
            super("apm_app_uds_service", type, null);
            try {
                // Records the service name, version and method name (the method may be null) in
                // the event data.
                data.put("service_name", serviceName);
                data.put("service_version", version);
                data.put("method", method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 在局域网里寻找可以使用AbleCloud SDK配置的设备
     *
     * @param timeout  查询的超时时间
     * @param callback 一定时间内查找到的结果或错误会通过callback返回
     */
    public static void findLocalDevice(int timeout, PayloadCallback<List<ACDeviceFind>> callback) {
        // The caller's timeout is forwarded unchanged, together with a fixed 500 as the third
        // argument.
        deviceLocalManager.findDevice(timeout, 500, callback);
    }

    /**
     * 停止一个findLocalDevice查询
     */
    public static void stopFindLocalDevice() {
        // Calls the same stopFind as stopFindLinkingDevice, so both stop methods act identically
        // on the shared manager.
        deviceLocalManager.stopFind();
    }

    /**
     * 在局域网内查找正在配网的设备
     *
     * @param timeout  超时时间
     * @param callback 当查找到设备或错误时调用
     */
    public static void findLinkingDevice(int timeout, PayloadCallback<ACDeviceFind> callback) {
        // Uses the same fixed 500 argument as findLocalDevice, but reports one ACDeviceFind
        // instead of a list.
        deviceLocalManager.findLinkingDevice(timeout, 500, callback);
    }

    /**
     * 停止查找配网设备
     */
    public static void stopFindLinkingDevice() {
        deviceLocalManager.stopFind();
    }

    /**
     * 注册局域网数据接收器
     *
     * @param dataReceiver 接收到设备数据后调用
     */
    public static void registerLocalDataReceiver(LocalDataReceiver dataReceiver) {
        // A receiver stays registered on the shared manager until unregisterLocalDataReceiver is
        // called with it.
        deviceLocalManager.registerLocalDataReceiver(dataReceiver);
    }

    /**
     * 停止LocalDataReceiver，注册了LocalDataReceiver的地方要记得反注册。
     */
    public static void unregisterLocalDataReceiver(LocalDataReceiver dataReceiver) {
        deviceLocalManager.unregisterLocalDataReceiver(dataReceiver);
    }

    /**
     * 注册LocalDeviceObserver，当设备更新时会回调
     */
    public static void registerLocalDeviceObserver(LocalDeviceObserver observer) {
        // An observer stays registered on the shared manager until unregisterLocalDeviceObserver
        // is called with it.
        deviceLocalManager.registerLocalDeviceObserver(observer);
    }

    /**
     * 停止LocalDeviceObserver，注册了LocalDeviceObserver的地方要记得反注册。
     */
    public static void unregisterLocalDeviceObserver(LocalDeviceObserver observer) {
        deviceLocalManager.unregisterLocalDeviceObserver(observer);
    }

    /**
     * 获取设备当前的wifi信号
     */
    public static void getLocalDeviceWifiLinkQuality(List<ACDeviceFind> devices, int timeout, PayloadCallback<List<ACDeviceFind>> callback) {
        // The device list, timeout and callback are passed through unchanged to the shared
        // manager.
        deviceLocalManager.getLocalDeviceWifiLinkQuality(devices, timeout, callback);
    }

    /**
     * LocalDeviceObserver 设备更新监听器
     */
    public interface LocalDeviceObserver {
        /**
         * 设备状态或更新回调
         */
        void onDeviceChanged(ACDeviceFind device, boolean isDeviceActiveChange);
    }

    /**
     * LocalDataReceiver 数据接收监听器
     */
    public interface LocalDataReceiver {
        /**
         * 数据接收回调
         */
        void onDataReceive(long deviceId, String mac, ACDeviceMsg msg);
    }

    /**
     * 获取账户相关操作接口
     */
    public static ACAccountMgr accountMgr() {
        // Created on the first call; later calls return the same ACAccountManager.
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    /**
     * 获取反馈相关操作接口
     */
    public static ACFeedbackMgr feedbackMgr(){
        if (feedbackMgr == null) {
            feedbackMgr = new ACFeedbackManager();
        }
        return feedbackMgr;
    }

    /**
     * 按设备类型获取设备配网对象
     *
     * @param usage 设备类型
     */
    public static ACDeviceActivator deviceActivator(int usage) {
        // Not cached: each call returns whatever ACDeviceActivator.of gives for this usage.
        return ACDeviceActivator.of(usage);
    }

    /**
     * 获取绑定相关操作接口
     */
    public static ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }

    /**
     * 获取与设备管理相关的接口
     */
    public static ACDeviceMgr deviceMgr() {
        if (deviceMgr == null) {
            deviceMgr = new ACDeviceManager();
        }
        return deviceMgr;
    }

    /**
     * 获取与通知相关接口。已废弃，请使用pushMgr接口
     */
    @Deprecated
    public synchronized static ACNotificationMgr notificationMgr() {
        // Synchronized on the AC class, so two threads calling this at the same time still share
        // one instance.
        if (notificationMgr == null) {
            notificationMgr = new ACNotificationManager();
        }
        return notificationMgr;
    }

    /**
     * 获取与推送相关的接口
     */
    public synchronized static ACPushMgr pushMgr() {
        // Synchronized like notificationMgr, so the first concurrent callers get a single
        // ACPushManager.
        if (pushMgr == null) {
            pushMgr = new ACPushManager();
        }
        return pushMgr;
    }

    /**
     * 获取与数据访问有关的接口。
     */
    public static ACClassDataMgr classDataMgr() {
        if (classDataMgr == null) {
            classDataMgr = new ACClassDataManager();
        }
        return classDataMgr;
    }

    /**
     * 获取与设备数据访问有关的接口。
     */
    public static ACDeviceDataMgr deviceDataMgr() {
        if (deviceDataMgr == null) {
            deviceDataMgr = new ACDeviceDataManager();
        }
        return deviceDataMgr;
    }

    /**
     * 获取与数据访问有关的接口，接口会访问自定义类型的数据。
     */
    public static ACDataMgr customDataMgr() {
        if (customDataMgr == null) {
            customDataMgr = new ACDataManager();
        }
        return customDataMgr;
    }

    /**
     * 已废弃，请使用userTimerMgr接口
     */
    @Deprecated
    public static ACTimerMgr timerMgr(){
        // Returns a fresh manager on each call, with nothing kept in a static field.
        return new ACTimerManager();
    }

    /**
     * 已废弃，请使用userTimerMgr接口
     */
    @Deprecated
    public static ACTimerMgr timerMgr(TimeZone timeZone) {
        return new ACTimerManager(timeZone);
    }

    /**
     * 获取设备端定时管理接口
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId) {
        // A new manager bound to the given device id on every call.
        return new ACDeviceTimerManager(deviceId);
    }

    /**
     * The same as the one-argument form, but with an explicit time zone passed to the manager.
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId, TimeZone timeZone) {
        return new ACDeviceTimerManager(deviceId, timeZone);
    }

    /**
     * A fresh user timer manager on every call, unlike the cached managers above.
     */
    public static ACUserTimerMgr userTimerMgr() {
        return new ACUserTimerManager();
    }

    public static ACUserTimerMgr userTimerMgr(TimeZone timeZone) {
        return new ACUserTimerManager(timeZone);
    }

    /**
     * 获取与设备固件更新有关的接口
     */
    public static ACOTAMgr otaMgr() {
        if (otaMgr == null) {
            otaMgr = new ACOTAManager();
        }
        return otaMgr;
    }

    /**
     * 获取与文件操作有关的接口
     */
    public synchronized static ACFileMgr fileMgr() {
        // Synchronized, so concurrent first calls create only one ACFileManager.
        if (fileMgr == null) {
            fileMgr = new ACFileManager();
        }
        return fileMgr;
    }

    /**
     * 获取与天气有关的接口
     */
    public static ACWeatherMgr weatherMgr() {
        if (weatherMgr == null) {
            weatherMgr = new ACWeatherManager();
        }
        return weatherMgr;
    }

    /**
     * 获取与排行榜和计分有关的接口
     */
    public static ACRankingMgr rankingMgr() {
        if (rankingMgr == null) {
            rankingMgr = new ACRankingManager();
        }
        return rankingMgr;
    }

    /**
     * 获取与产品相关的接口
     */
    public static ACProductMgr productMgr() {
        if (productMgr == null) {
            productMgr = new ACProductManager();
        }
        return productMgr;
    }
}
