// A plain stand-in for the IoT cloud server: HTTP routing, accounts and sign-in, request
// signatures, device binding (zc-bind) and the device warehouse. In-memory state only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    static final long TOKEN_MS = 24 * 3600 * 1000L;
    static final long REFRESH_MS = 30 * 24 * 3600 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();

    /** A server-side error: travels as X-Zc-Err with this code. */
    static class CloudError extends Exception {
        final int code;

        CloudError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One service request: method, fields, stream payload, sub-domain and the verified user (0 = unsigned). */
    static class Call {
        String method;
        JsonObject in;
        byte[] stream;
        byte[] out;
        String subDomain;
        String remoteIp;
        long uid;

        long user() throws CloudError {
            if (uid <= 0) throw new CloudError(3514, "signature required");
            return uid;
        }
    }

    interface Service {
        JsonObject handle(Call call) throws CloudError;
    }

    static class Account {
        long id;
        String email, password, nickName, token, refreshToken, verifyCode;
        long tokenExpire, refreshTokenExpire;
    }

    static class Device {
        long id, subDomainId, owner;
        String physicalDeviceId, subDomain, name, aesKey;
        Set<Long> users = new LinkedHashSet<>();
        JsonObject profile = new JsonObject();
    }

    final Robot robot;
    final String robotId;
    final CloudTimers timers;
    final CloudFiles files;
    final CloudData data;
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Service> services = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Object[]> shareCodes = new HashMap<>(); // code -> {deviceId, expiry ms}
    private final Map<String, JsonObject> activations = new HashMap<>(); // physicalDeviceId -> activation
    private long nextId = 1;

    public CloudServer(Robot robot) {
        this.robot = robot;
        this.robotId = robot.getPhysicalDeviceId();
        timers = new CloudTimers(this);
        files = new CloudFiles(this);
        data = new CloudData(this);
        services.put("zc-account", this::account);
        services.put("zc-bind", this::bind);
        services.put("zc-warehouse", this::warehouse);
        services.put("zc-timer-task", timers::handle);
        services.put("zc-ota", files::ota);
        services.put("zc-blobstore", files::blobstore);
        services.put("zc-feedback", files::feedback);
        services.put("zc-pm25", data::pm25);
        services.put("zc-ranking", data::ranking);
        services.put("zc-product", data::product);
        services.put("zc-dstore", new CloudDeviceData(this)::handle);
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().startsWith("/blob/")) {
                    files.blobHttp(ex);
                } else {
                    serve(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.start();
        timers.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        timers.stop();
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String email, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email;
        a.password = password;
        a.nickName = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
        accounts.put(a.id, a);
    }

    public synchronized String lastVerifyCode(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.verifyCode;
    }

    /** Makes the user's access token expire now, so the next signed call gets 3515. */
    public synchronized void expireToken(String email) {
        byEmail(email).tokenExpire = System.currentTimeMillis() - 1;
    }

    public synchronized long userId(String email) {
        return byEmail(email).id;
    }

    /** Publishes firmware {@code version} of {@code otaType} for every device; the file is served from the blob store. */
    public void publishFirmware(int otaType, String version, String upgradeLog, String fileName, byte[] file) {
        files.publishFirmware(otaType, version, upgradeLog, fileName, file);
    }

    /** The firmware version the cloud records for the device once an update is confirmed (null before). */
    public String firmwareVersion(String physicalDeviceId, int otaType) {
        return files.firmwareVersion(physicalDeviceId, otaType);
    }

    /** Every feedback submitted: {userId, subDomain, type, extend}; picture URLs are in extend. */
    public List<JsonObject> feedback() {
        return files.feedback();
    }

    // ---------------------------------------------------------------- wire

    private void serve(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        String[] parts = ex.getRequestURI().getPath().split("/");
        String service = parts.length > 1 ? parts[1] : "";
        String type = h.getFirst("Content-Type") == null ? "" : h.getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Call call = new Call();
        call.method = parts.length > 3 ? parts[3] : h.getFirst("X-Zc-Msg-Name");
        call.subDomain = h.getFirst("X-Zc-Sub-Domain");
        call.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject reply;
        boolean ok = true;
        try {
            if (type.startsWith("application/octet-stream")) {
                String attr = h.getFirst("X-Zc-Msg-Attr");
                call.in = attr == null ? new JsonObject() : JsonParser.parseString(attr).getAsJsonObject();
                call.stream = body;
            } else {
                call.in = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Service s = services.get(service);
            synchronized (this) {
                if (!"zc-account".equals(service)) call.uid = verify(h);
                if (s == null) throw new CloudError(3004, "service not found");
                reply = s.handle(call);
            }
        } catch (CloudError e) {
            ok = false;
            reply = new JsonObject();
            reply.addProperty("errorCode", e.code);
            reply.addProperty("error", e.getMessage());
            reply.addProperty("description", service + "." + call.method + ": " + e.getMessage());
        } catch (RuntimeException e) { // malformed request
            ok = false;
            reply = new JsonObject();
            reply.addProperty("errorCode", 3001);
            reply.addProperty("error", "bad request");
            reply.addProperty("description", String.valueOf(e));
        }
        Headers rh = ex.getResponseHeaders();
        rh.set("X-Zc-Msg-Name", ok ? "X-Zc-Ack" : "X-Zc-Err");
        byte[] out;
        if (ok && type.startsWith("application/octet-stream")) {
            rh.set("Content-Type", "application/octet-stream");
            rh.set("X-Zc-Msg-Attr", reply.toString());
            out = call.out == null ? new byte[0] : call.out;
        } else {
            rh.set("Content-Type", ok && type.startsWith("text/json") ? "text/json" : "application/x-zc-object");
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** Checks the signature headers; returns the signed user id, or 0 for an unsigned request. */
    private long verify(Headers h) throws CloudError {
        String sign = h.getFirst("X-Zc-User-Signature");
        if (sign == null) return 0;
        Account a = accounts.get(Long.parseLong(h.getFirst("X-Zc-User-Id")));
        if (a == null || a.token == null) throw new CloudError(3514, "unknown user");
        String text = h.getFirst("X-Zc-Timeout") + h.getFirst("X-Zc-Timestamp") + h.getFirst("X-Zc-Nonce") + a.id;
        if (!hmacSha1(a.token, text).equals(sign)) throw new CloudError(3514, "signature mismatch");
        if (System.currentTimeMillis() > a.tokenExpire) throw new CloudError(3515, "access token expired");
        return a.id;
    }

    static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static String need(JsonObject o, String key) throws CloudError {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new CloudError(3002, "missing " + key);
        return v;
    }

    // ---------------------------------------------------------------- zc-account

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account account(long id) {
        return accounts.get(id);
    }

    private JsonObject account(Call c) throws CloudError {
        JsonObject out = new JsonObject();
        if ("updateAccessToken".equals(c.method)) {
            Account a = accounts.get(num(c.in, "userId", 0));
            if (a == null || a.refreshToken == null || !a.refreshToken.equals(str(c.in, "refreshToken"))
                    || System.currentTimeMillis() > a.refreshTokenExpire) {
                throw new CloudError(3516, "invalid refresh token");
            }
            issueTokens(a, out);
            return out;
        }
        Account a = byEmail(need(c.in, "email"));
        if (a == null) throw new CloudError(3501, "account not found");
        switch (c.method) {
            case "login":
                if (!a.password.equals(str(c.in, "password"))) throw new CloudError(3502, "wrong password");
                out.addProperty("userId", a.id);
                out.addProperty("nickName", a.nickName);
                issueTokens(a, out);
                return out;
            case "sendVerifyCode":
                a.verifyCode = String.format("%06d", RANDOM.nextInt(1000000));
                return out;
            case "resetPassword":
                if (a.verifyCode == null || !a.verifyCode.equals(str(c.in, "verifyCode"))) {
                    throw new CloudError(3503, "wrong verify code");
                }
                a.password = need(c.in, "password");
                a.verifyCode = null;
                return out;
            default:
                throw new CloudError(3003, "unknown method " + c.method);
        }
    }

    private void issueTokens(Account a, JsonObject out) {
        long now = System.currentTimeMillis();
        a.token = hex(16);
        a.refreshToken = hex(16);
        a.tokenExpire = now + TOKEN_MS;
        a.refreshTokenExpire = now + REFRESH_MS;
        out.addProperty("token", a.token);
        out.addProperty("refreshToken", a.refreshToken);
        out.addProperty("tokenExpire", a.tokenExpire);
        out.addProperty("refreshTokenExpire", a.refreshTokenExpire);
    }

    // ---------------------------------------------------------------- zc-bind

    Device byPhysicalId(String physicalDeviceId) {
        for (Device d : devices.values()) if (d.physicalDeviceId.equals(physicalDeviceId)) return d;
        return null;
    }

    /** The device with this id that the user is bound to. */
    Device boundDevice(long deviceId, long uid) throws CloudError {
        Device d = devices.get(deviceId);
        if (d == null || !d.users.contains(uid)) throw new CloudError(3803, "device not bound to user");
        return d;
    }

    private Device owned(long deviceId, long uid) throws CloudError {
        Device d = boundDevice(deviceId, uid);
        if (d.owner != uid) throw new CloudError(3806, "user is not the owner");
        return d;
    }

    /**
     * Only the single robot passed to the constructor can ever count as online, so every other
     * device reads as offline and cannot receive commands. A real cloud service reports the
     * connection state of each device on its own.
     */
    boolean online(Device d) {
        return d.physicalDeviceId.equals(robotId) && robot.isOnline();
    }

    private JsonObject deviceJson(Device d, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", d.id);
        o.addProperty("owner", d.owner);
        o.addProperty("name", d.name);
        o.addProperty("subDomainId", d.subDomainId);
        o.addProperty("subDomainName", d.subDomain);
        o.addProperty("aesKey", d.aesKey);
        o.addProperty("physicalDeviceId", d.physicalDeviceId);
        if (full) {
            o.add("attributes", new JsonObject());
            o.add("profiles", d.profile.deepCopy());
            o.addProperty("status", online(d) ? 1 : 0);
        }
        return o;
    }

    private List<Device> devicesOf(long uid, String subDomainId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.contains(uid) && (subDomainId == null || subDomainId.equals(String.valueOf(d.subDomainId)))) {
                list.add(d);
            }
        }
        return list;
    }

    private String newShareCode(Device d, long timeoutSeconds) {
        String code = hex(6).toUpperCase();
        shareCodes.put(code, new Object[]{d.id, System.currentTimeMillis() + 1000 * (timeoutSeconds > 0 ? timeoutSeconds : 300)});
        return code;
    }

    private void dropShareCodes(Device d) {
        shareCodes.values().removeIf(s -> s[0].equals(d.id));
    }

    private JsonObject bind(Call c) throws CloudError {
        long uid = c.user();
        JsonObject in = c.in;
        JsonObject out = new JsonObject();
        long deviceId = num(in, "deviceId", 0);
        Device d;
        switch (c.method) {
            case "getDeviceCountOfUser":
                out.addProperty("count", devicesOf(uid, str(in, "subDomainId")).size());
                break;
            case "getDevicesOfUserExt":
            case "listDevicesExt": {
                List<Device> list = devicesOf(uid, str(in, "subDomainId"));
                int from = (int) Math.min(num(in, "offset", 0), list.size());
                int to = (int) Math.min(list.size(), from + num(in, "limit", list.size()));
                JsonArray arr = new JsonArray();
                for (Device x : list.subList(from, to)) arr.add(deviceJson(x, true));
                out.add("devices", arr);
                break;
            }
            case "listUsers": {
                d = boundDevice(deviceId, uid);
                JsonArray arr = new JsonArray();
                for (long u : d.users) {
                    Account a = accounts.get(u);
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", u);
                    o.addProperty("deviceId", d.id);
                    o.addProperty("userType", u == d.owner ? 1 : 0);
                    o.addProperty("phone", "");
                    o.addProperty("email", a.email);
                    o.addProperty("nickName", a.nickName);
                    o.add("profile", new JsonObject());
                    arr.add(o);
                }
                out.add("users", arr);
                break;
            }
            case "bindDevice": {
                String pid = need(in, "physicalDeviceId");
                d = byPhysicalId(pid);
                // A device is known only under its own sub-domain.
                String sub = d != null ? d.subDomain : pid.equals(robotId) ? robot.getSubDomain() : null;
                if (sub == null || !sub.equals(c.subDomain)) throw new CloudError(3801, "device not found");
                if (d == null) {
                    d = new Device();
                    d.id = nextId++;
                    d.physicalDeviceId = pid;
                    d.subDomain = robot.getSubDomain();
                    d.subDomainId = robot.getSubDomainId();
                    d.aesKey = hex(8);
                    robot.setAesKey(d.aesKey);
                    devices.put(d.id, d);
                }
                if (d.owner != 0 && !d.users.contains(uid)) throw new CloudError(3802, "device bound by another user");
                if (d.owner == 0) d.owner = uid;
                d.users.add(uid);
                String name = str(in, "name");
                d.name = name != null ? name : d.name != null ? d.name : pid;
                out.add("device", deviceJson(d, false));
                break;
            }
            case "bindDeviceWithShareCode": {
                Object[] share = shareCodes.get(need(in, "shareCode"));
                if (share == null || System.currentTimeMillis() > (Long) share[1]) {
                    throw new CloudError(3804, "share code invalid or expired");
                }
                d = devices.get((Long) share[0]);
                if (d == null || d.owner == 0) throw new CloudError(3804, "share code invalid or expired");
                d.users.add(uid);
                out.add("device", deviceJson(d, false));
                break;
            }
            case "bindDeviceWithUser": {
                d = owned(deviceId, uid);
                Account a = byEmail(need(in, "account"));
                if (a == null) throw new CloudError(3501, "account not found");
                d.users.add(a.id);
                break;
            }
            case "unbindDevice":
                d = boundDevice(deviceId, uid);
                if (d.owner == uid) {
                    d.users.clear();
                    d.owner = 0;
                    d.profile = new JsonObject();
                    dropShareCodes(d);
                } else {
                    d.users.remove(uid);
                }
                break;
            case "unbindDeviceWithUser": {
                d = owned(deviceId, uid);
                long other = num(in, "userId", 0);
                if (other == uid || !d.users.remove(other)) throw new CloudError(3803, "user not bound to device");
                break;
            }
            case "getShareCode":
                out.addProperty("shareCode", newShareCode(boundDevice(deviceId, uid), num(in, "timeout", 0)));
                break;
            case "fetchDeviceShareCode": {
                d = boundDevice(deviceId, uid);
                String code = null;
                for (Map.Entry<String, Object[]> e : shareCodes.entrySet()) {
                    if (e.getValue()[0].equals(d.id) && System.currentTimeMillis() < (Long) e.getValue()[1]) code = e.getKey();
                }
                out.addProperty("shareCode", code != null ? code : newShareCode(d, num(in, "timeout", 0)));
                break;
            }
            case "refreshDeviceShareCode":
                d = boundDevice(deviceId, uid);
                dropShareCodes(d);
                out.addProperty("shareCode", newShareCode(d, num(in, "timeout", 0)));
                break;
            case "changeOwner": {
                d = owned(deviceId, uid);
                long other = num(in, "userId", 0);
                if (!d.users.contains(other)) throw new CloudError(3803, "user not bound to device");
                d.owner = other;
                break;
            }
            case "changeDevice": {
                d = owned(deviceId, uid);
                String pid = need(in, "physicalDeviceId");
                if (byPhysicalId(pid) != null && byPhysicalId(pid) != d) throw new CloudError(3802, "device in use");
                d.physicalDeviceId = pid;
                break;
            }
            case "modifyDevice":
                boundDevice(deviceId, uid).name = need(in, "name");
                break;
            case "isDeviceOnline": {
                d = deviceId > 0 ? devices.get(deviceId) : byPhysicalId(str(in, "physicalDeviceId"));
                String pid = d != null ? d.physicalDeviceId : str(in, "physicalDeviceId");
                out.addProperty("online", robotId.equals(pid) && robot.isOnline());
                break;
            }
            case "isDeviceBound":
                d = byPhysicalId(need(in, "physicalDeviceId"));
                out.addProperty("bound", d != null && d.owner != 0);
                break;
            case "updateAccessKey":
                d = boundDevice(deviceId, uid);
                d.aesKey = hex(8);
                if (d.physicalDeviceId.equals(robotId)) robot.setAesKey(d.aesKey);
                out.addProperty("deviceId", d.id);
                out.addProperty("aesKey", d.aesKey);
                break;
            case "setDeviceProfile":
                JsonElement p = in.get("deviceProfile");
                boundDevice(deviceId, uid).profile = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
                break;
            case "getDeviceProfile":
                out.add("deviceProfile", boundDevice(deviceId, uid).profile.deepCopy());
                break;
            case "sendToDevice": {
                d = byPhysicalId(need(in, "physicalDeviceId"));
                if (d == null || !d.users.contains(uid)) throw new CloudError(3803, "device not bound to user");
                if (!online(d)) throw new CloudError(3805, "device offline");
                int code = (int) num(in, "messageCode", 0);
                c.out = robot.handle(code, c.stream == null ? new byte[0] : c.stream);
                out.addProperty("code", String.valueOf(code));
                break;
            }
            default:
                throw new CloudError(3003, "unknown method " + c.method);
        }
        return out;
    }

    // ---------------------------------------------------------------- zc-warehouse

    private JsonObject warehouse(Call c) throws CloudError {
        String pid = need(c.in, "physicalDeviceId");
        JsonObject out = new JsonObject();
        if ("activateDevice".equals(c.method)) {
            JsonObject a = c.in.deepCopy();
            a.addProperty("ipAddr", c.remoteIp);
            a.addProperty("activeTime", now());
            activations.put(pid, a);
            return out;
        }
        if (!"getDeviceInfo".equals(c.method)) throw new CloudError(3003, "unknown method " + c.method);
        c.user();
        JsonObject a = activations.get(pid);
        if (a == null) throw new CloudError(3801, "device not activated");
        for (String k : new String[]{"ipAddr", "devVersion", "modVersion", "activeTime"}) {
            out.addProperty(k, str(a, k) == null ? "" : str(a, k));
        }
        out.addProperty("lastOnlineTime", pid.equals(robotId) && robot.isOnline() ? now() : str(a, "activeTime"));
        for (String k : new String[]{"country", "province", "city"}) out.addProperty(k, "");
        return out;
    }

    synchronized long newId() {
        return nextId++;
    }
}
