// A plain stand-in for the cloud's websocket gateway. One loopback port serves both client
// protocols: TLS (first byte 0x16) for the topic socket and plain websocket for the table-watch
// push; each connection is bridged to an internal plain websocket server (okhttp's MockWebServer).
// Sign-in is checked against CloudServer's accounts; the robot's changes go out as deviceData and
// table changes told to pushTableChanged go out as data. The self-signed certificate is made at
// start and trusted through the javax.net.ssl.trustStore properties.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Gateway implements Robot.Listener {
    /** One client connection: the signed-in user (0 until login), its topics and table watches. */
    private static class Session {
        volatile long userId;
        final Map<String, String[]> topics = new ConcurrentHashMap<>(); // subDomain|type|key -> {subDomain, type, key, physicalDeviceId}
        final List<JsonObject> watches = new CopyOnWriteArrayList<>();
    }

    private final CloudServer cloud;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket front;
    private MockWebServer inner;
    private SSLContext ssl;

    public Gateway(CloudServer cloud) {
        this.cloud = cloud;
        cloud.robot.addListener(this);
    }

    /** Makes the certificate, trusts it, starts listening; returns the port. */
    public int start() throws Exception {
        ssl = makeCertificate();
        inner = new MockWebServer();
        inner.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket conn, Response response) {
                        sessions.put(conn, new Session());
                    }

                    @Override
                    public void onMessage(WebSocket conn, String text) {
                        onSocketFrame(conn, JsonParser.parseString(text).getAsJsonObject());
                    }

                    @Override
                    public void onMessage(WebSocket conn, ByteString bytes) {
                        onPushFrame(conn, JsonParser.parseString(bytes.utf8()).getAsJsonObject());
                    }

                    @Override
                    public void onClosing(WebSocket conn, int code, String reason) {
                        sessions.remove(conn);
                        conn.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket conn, Throwable t, Response response) {
                        sessions.remove(conn);
                    }
                });
            }
        });
        inner.start(InetAddress.getByName("127.0.0.1"), 0);
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
        return front.getLocalPort();
    }

    public String url() {
        return "wss://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() throws Exception {
        front.close();
        inner.shutdown();
        pool.shutdownNow();
    }

    /** Closes every session normally (code 1000), as the gateway does when it restarts. */
    public void closeSessions() {
        for (WebSocket conn : sessions.keySet()) {
            conn.close(1000, null);
        }
    }

    /** A row of a push table changed: every watch on that class, primary key and operation hears it. */
    public void pushTableChanged(String className, String primaryKeyJson, int opType, String dataJson) {
        JsonElement primaryKey = JsonParser.parseString(primaryKeyJson);
        for (Map.Entry<WebSocket, Session> e : sessions.entrySet()) {
            for (JsonObject watch : e.getValue().watches) {
                if (watch.get("className").getAsString().equals(className) && watch.get("primaryKey").equals(primaryKey)
                        && (watch.get("opType").getAsInt() & opType) != 0) {
                    JsonObject payload = new JsonObject();
                    payload.addProperty("className", className);
                    payload.addProperty("opType", opType);
                    payload.add("data", JsonParser.parseString(dataJson));
                    send(e.getKey(), pushReply("data", 0, "", 0, payload));
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- robot changes

    @Override
    public void onProperty(String json) {
        pushDeviceData("zc-property", JsonParser.parseString(json));
    }

    @Override
    public void onWarning(String json) {
        pushDeviceData("zc-warning", JsonParser.parseString(json));
    }

    @Override
    public void onOnline(boolean online) {
        pushDeviceData("zc-status", new JsonPrimitive(online));
    }

    private void pushDeviceData(String type, JsonElement value) {
        for (Map.Entry<WebSocket, Session> e : sessions.entrySet()) {
            for (String[] topic : e.getValue().topics.values()) {
                if (topic[1].equals(type) && cloud.robotId.equals(topic[3])) {
                    JsonObject header = new JsonObject();
                    header.addProperty("X-Zc-Msg-Name", "deviceData");
                    header.addProperty("X-Zc-Sub-Domain", topic[0]);
                    JsonObject payload = new JsonObject();
                    payload.addProperty("type", type);
                    payload.addProperty("key", topic[2]);
                    payload.add("value", value);
                    JsonObject frame = new JsonObject();
                    frame.add("header", header);
                    frame.add("payload", payload);
                    send(e.getKey(), frame);
                }
            }
        }
    }

    // ---------------------------------------------------------------- frames

    /** Topic socket: {"header":{"X-Zc-Msg-Name",...},"payload":{...}}, replies echo name and seq id. */
    private void onSocketFrame(WebSocket conn, JsonObject frame) {
        Session s = sessions.get(conn);
        JsonObject h = frame.getAsJsonObject("header");
        JsonElement p = frame.get("payload");
        String name = h.get("X-Zc-Msg-Name").getAsString();
        int err = 0;
        if ("loginWithSign".equals(name)) {
            err = login(s, h.get("X-Zc-User-Id"), h.get("X-Zc-Timestamp"), h.get("X-Zc-Timeout"), h.get("X-Zc-Nonce"),
                    h.get("X-Zc-User-Signature"));
        } else if (s.userId == 0) {
            err = 3514;
        } else if ("subscribe".equals(name) || "unSubscribe".equals(name)) {
            JsonObject topic = p.getAsJsonObject();
            String subDomain = h.has("X-Zc-Sub-Domain") ? h.get("X-Zc-Sub-Domain").getAsString() : "";
            String type = topic.get("type").getAsString();
            String key = topic.get("key").isJsonPrimitive() ? topic.get("key").getAsString() : topic.get("key").toString();
            String id = subDomain + "|" + type + "|" + key;
            String device = null;
            if ("subscribe".equals(name)) {
                if (type.startsWith("zc-") && !"zc-class".equals(type)) {
                    try {
                        synchronized (cloud) {
                            device = cloud.boundDevice(Long.parseLong(key), s.userId).physicalDeviceId;
                        }
                    } catch (CloudServer.CloudError e) {
                        err = e.code;
                    }
                }
                if (err == 0) {
                    s.topics.put(id, new String[]{subDomain, type, key, device});
                }
            } else {
                s.topics.remove(id);
            }
        }
        JsonObject header = new JsonObject();
        header.addProperty("X-Zc-Msg-Name", name);
        header.add("X-Zc-Seq-Id", h.get("X-Zc-Seq-Id"));
        JsonObject payload = new JsonObject();
        if (err != 0) {
            payload.addProperty("errorCode", err);
            payload.addProperty("error", errorText(err));
            payload.addProperty("description", name + ": " + errorText(err));
        }
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        reply.add("payload", payload);
        send(conn, reply);
    }

    /** Table-watch push: {"header":{"name","seqId"},"verifySign":{...},"payload":{...}}, flat replies. */
    private void onPushFrame(WebSocket conn, JsonObject frame) {
        Session s = sessions.get(conn);
        JsonObject h = frame.getAsJsonObject("header");
        String name = h.get("name").getAsString();
        long seqId = h.has("seqId") ? h.get("seqId").getAsLong() : 0;
        JsonObject p = frame.has("payload") ? frame.getAsJsonObject("payload") : new JsonObject();
        int err = 0;
        if ("loginWithSign".equals(name)) {
            JsonObject v = frame.getAsJsonObject("verifySign");
            err = login(s, v.get("userId"), v.get("timestamp"), v.get("timeout"), v.get("nonce"), v.get("sign"));
        } else if (s.userId == 0) {
            err = 3514;
        } else if ("watch".equals(name)) {
            s.watches.add(p);
        } else if ("unwatch".equals(name)) {
            for (JsonObject watch : s.watches) {
                if (watch.get("className").equals(p.get("className")) && watch.get("primaryKey").equals(p.get("primaryKey"))) {
                    s.watches.remove(watch);
                }
            }
        }
        send(conn, pushReply(name, err, err == 0 ? "" : errorText(err), seqId, new JsonObject()));
    }

    private static JsonObject pushReply(String name, int err, String errMsg, long seqId, JsonObject payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("errCode", err);
        reply.addProperty("errMsg", errMsg);
        reply.addProperty("errDesc", err == 0 ? "" : name + ": " + errMsg);
        reply.addProperty("seqId", seqId);
        reply.add("payload", payload);
        return reply;
    }

    /** Checks a signature as the cloud does (HMAC-SHA1 of timeout+timestamp+nonce+userId with the token): 0, 3514 or 3515. */
    private int login(Session s, JsonElement userId, JsonElement timestamp, JsonElement timeout, JsonElement nonce, JsonElement sign) {
        if (userId == null || timestamp == null || timeout == null || nonce == null || sign == null) {
            return 3514;
        }
        synchronized (cloud) {
            CloudServer.Account a = cloud.account(userId.getAsLong());
            if (a == null || a.token == null || !CloudServer.hmacSha1(a.token,
                    timeout.getAsString() + timestamp.getAsString() + nonce.getAsString() + a.id).equals(sign.getAsString())) {
                return 3514;
            }
            if (System.currentTimeMillis() > a.tokenExpire) {
                return 3515;
            }
            s.userId = a.id;
            return 0;
        }
    }

    private static String errorText(int err) {
        return err == 3515 ? "access token expired" : err == 3514 ? "not signed in" : "device not bound to user";
    }

    private static void send(WebSocket conn, JsonObject frame) {
        conn.send(frame.toString());
    }

    // ---------------------------------------------------------------- one port, TLS or plain

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> bridge(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Peeks the first byte: 0x16 starts a TLS handshake, anything else is plain HTTP upgrade. */
    private void bridge(Socket client) {
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                client.close();
                return;
            }
            byte[] head = {(byte) first};
            Socket outer = first == 0x16
                    ? ssl.getSocketFactory().createSocket(client, new ByteArrayInputStream(head), true)
                    : client;
            if (outer instanceof SSLSocket) {
                // TLS 1.2 only: the app's websocket library predates TLS 1.3
                ((SSLSocket) outer).setEnabledProtocols(new String[]{"TLSv1.2"});
            }
            Socket back = new Socket("127.0.0.1", inner.getPort());
            if (outer == client) {
                back.getOutputStream().write(head);
            }
            pool.execute(() -> pump(outer, back));
            pump(back, outer);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** A fresh RSA key and self-signed certificate for 127.0.0.1 (keytool), trusted via a trust store file. */
    private static SSLContext makeCertificate() throws Exception {
        File dir = Files.createTempDirectory("gateway").toFile();
        File keys = new File(dir, "gateway.p12");
        File trust = new File(dir, "truststore.p12");
        String password = CloudServer.hex(8);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", password)
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("gateway", keyStore.getCertificate("gateway"));
        try (OutputStream out = new FileOutputStream(trust)) {
            trustStore.store(out, password.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
