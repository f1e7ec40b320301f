// A plain stand-in for the robot vacuum device: it keeps its own state and answers the app on the
// LAN (loopback) and through the cloud stand-in (handle). LAN side, all on 127.0.0.1:
// - UDP on port 7689: a discovery broadcast (bare message, code 30) is
//   answered with code 31 (version 5) to the sender's port 8689; SecuritySession frames carry the
//   status query (code 3, also taken unencrypted) and commands, answered to the sender with the
//   same framing. TCP (lanMode 0) and HTTP (lanMode 2, HttpSecuritySession) on the same port.
// - Its own reports (a property changed by a command) go as SecuritySession frames over UDP to
//   port 8690 (ACDeviceLocalManager.REPORT_PORT) of the last address that talked to it on the LAN.
// - Wi-Fi provisioning: UDP port 7690 (ProvisionSender.PORT), UTF-8 "ssid\npassword"; it joins
//   only the home network it was given, and then reports itself connected to the cloud.
package standin;

import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Hex;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.provision.ProvisionSender;

public class Robot {
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 7689;
    private static final int PHONE_FIND_PORT = 8689;
    private static final int PHONE_REPORT_PORT = 8690;

    public interface Listener {
        void onProperty(String json);

        void onWarning(String json);

        void onOnline(boolean online);
    }

    private final String physicalDeviceId;
    private final String subDomain;
    private final long subDomainId;
    /** Command state by command code: the last payload that set it. */
    private final Map<Integer, byte[]> state = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** The state the app's commands (RobotCommand codes) act on. */
    public final RobotState robotState = new RobotState(this);
    private volatile boolean online = true;
    private volatile int lanMode = 1;
    private volatile int securityMode = 1;
    private volatile int linkQuality = 80;
    private volatile String aesKey;
    private volatile String homeSsid;
    private volatile String homePassword;
    private volatile boolean joined;
    private volatile InetAddress phone;
    private DatagramSocket udp;
    private DatagramSocket provision;
    private ServerSocket tcp;
    private HttpServer http;

    public Robot(String physicalDeviceId, String subDomain, long subDomainId) {
        this.physicalDeviceId = physicalDeviceId;
        this.subDomain = subDomain;
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    /**
     * Runs one device command on the robot's state; the reply code equals the request code.
     * Commands with their own behaviour go before the generic part, which stores a non-empty
     * payload as the state of its code and answers the state.
     */
    public synchronized byte[] handle(int code, byte[] payload) {
        if (RobotState.isCommand(code)) return robotState.handle(code, payload);
        if (payload != null && payload.length > 0 && !Arrays.equals(payload, state.get(code))) {
            state.put(code, payload);
            report(code, payload);
        }
        byte[] now = state.get(code);
        return now != null ? now : new byte[0];
    }

    /**
     * Tells the listeners (the gateway) and the phone on the LAN that the state of a code changed.
     */
    protected void report(int code, byte[] payload) {
        report(code, payload, "{\"code\":" + code + ",\"payload\":\"" + Hex.encodeHexString(payload) + "\"}");
    }

    /** A change of the app-command state goes out as the state JSON, on the LAN as a status (64). */
    void reportState(String json) {
        report(64, json.getBytes(StandardCharsets.UTF_8), json);
    }

    private void report(int code, byte[] payload, String json) {
        for (Listener l : listeners) {
            l.onProperty(json);
        }
        DatagramSocket s = udp;
        InetAddress to = phone;
        if (s == null || to == null || !online) return;
        try {
            byte[] frame = frame(message(0, code, payload), key());
            s.send(new DatagramPacket(frame, frame.length, to, PHONE_REPORT_PORT));
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /** The firmware version it reports, set by the cloud's OTA. */
    public void setFirmware(String firmware) {
        robotState.setFirmware(firmware);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        if (this.online == online) return;
        this.online = online;
        for (Listener l : listeners) {
            l.onOnline(online);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The network provisioning must give it before it joins; a new one is not joined yet. */
    public void setHomeNetwork(String ssid, String password) {
        homeSsid = ssid;
        homePassword = password;
        joined = false;
    }

    /** The dynamic key, given by the cloud when the robot is bound. */
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /** 0 TCP, 1 UDP, 2 HTTP; set it before start(). */
    public void setLanMode(int lanMode) {
        this.lanMode = lanMode;
    }

    /** 0 none, 1 static key, 2 dynamic key. */
    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
    }

    public void setLinkQuality(int linkQuality) {
        this.linkQuality = linkQuality;
    }

    public synchronized void start() throws IOException {
        udp = bindUdp(PORT);
        provision = bindUdp(ProvisionSender.PORT);
        if (lanMode == 0) {
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(HOST, PORT));
            thread(this::serveTcp);
        } else if (lanMode == 2) {
            for (int tries = 1; http == null; tries++) {
                try {
                    http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
                } catch (BindException e) { // a TCP server stopped just now may still hold the port
                    if (tries == 50) throw e;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException stop) {
                        throw e;
                    }
                }
            }
            http.createContext("/", ex -> {
                byte[] out;
                try {
                    out = httpAnswer(ex.getRequestBody().readAllBytes());
                } catch (GeneralSecurityException | RuntimeException e) {
                    out = null;
                }
                ex.sendResponseHeaders(out != null ? 200 : 400, out != null ? out.length : -1);
                if (out != null) ex.getResponseBody().write(out);
                ex.close();
            });
            http.start();
        }
        thread(this::serveUdp);
        thread(this::serveProvision);
    }

    public synchronized void stop() {
        udp.close();
        provision.close();
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignore) {
        }
        if (http != null) http.stop(0);
        tcp = null;
        http = null;
    }

    private static DatagramSocket bindUdp(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(HOST, port));
        return s;
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "robot");
        t.setDaemon(true);
        t.start();
    }

    /** The key for its security mode, by the app's rule: static is the id padded with '0' to 16. */
    private String key() {
        if (securityMode == 1) {
            String id = physicalDeviceId;
            return id.length() > 16 ? id.substring(0, 16) : "0000000000000000".substring(id.length()) + id;
        }
        return securityMode == 2 ? aesKey : null;
    }

    private void serveUdp() {
        DatagramSocket s = udp;
        DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
        while (!s.isClosed()) {
            try {
                s.receive(p);
                if (!online) continue;
                phone = p.getAddress();
                byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                boolean framed = data.length >= 4 && (ByteBuffer.wrap(data).getShort() & 0xFFFF) == data.length - 4;
                if (!framed) {
                    if (data.length >= 14 && (data[2] & 0xFF) == 30) {
                        byte[] found = message(5, 31, foundPayload(Arrays.copyOfRange(data, 8, 14)));
                        s.send(new DatagramPacket(found, found.length, p.getAddress(), PHONE_FIND_PORT));
                    }
                    continue;
                }
                String key = data[2] == 2 ? key() : null;
                byte[] reply = answer(Arrays.copyOfRange(data, 4, data.length), data[2] == 2);
                if (reply != null) {
                    byte[] frame = frame(reply, key);
                    s.send(new DatagramPacket(frame, frame.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (s.isClosed()) return;
            } catch (GeneralSecurityException | RuntimeException ignore) {
                // a frame that does not decode with its key is dropped
            }
        }
    }

    private void serveTcp() {
        ServerSocket server = tcp;
        while (!server.isClosed()) {
            try (Socket c = server.accept()) {
                if (!online) continue;
                DataInputStream in = new DataInputStream(c.getInputStream());
                byte[] body = new byte[in.readUnsignedShort()];
                boolean encrypted = in.readByte() == 2;
                in.readByte();
                in.readFully(body);
                byte[] reply = answer(body, encrypted);
                if (reply != null) c.getOutputStream().write(frame(reply, encrypted ? key() : null));
            } catch (IOException e) {
                if (server.isClosed()) return;
            } catch (GeneralSecurityException | RuntimeException ignore) {
            }
        }
    }

    private void serveProvision() {
        DatagramSocket s = provision;
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        while (!s.isClosed()) {
            try {
                s.receive(p);
                String[] network = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", 2);
                if (network.length == 2 && network[0].equals(homeSsid) && network[1].equals(homePassword)) {
                    joined = true;
                    setOnline(true);
                }
            } catch (IOException e) {
                if (s.isClosed()) return;
            }
        }
    }

    /** ip | major domain (as asked) | sub domain | lanMode | securityMode | 2 spare | id */
    private byte[] foundPayload(byte[] majorDomain) throws IOException {
        byte[] id = physicalDeviceId.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(16 + id.length).put(InetAddress.getByName(HOST).getAddress()).put(majorDomain)
                .putShort((short) subDomainId).put((byte) lanMode).put((byte) securityMode).putShort((short) 0)
                .put(id).array();
    }

    /**
     * Decrypts and checks one local message and returns the reply message, or null to drop it.
     * Commands must come with the key of its security mode; the status query may come plain.
     */
    private byte[] answer(byte[] body, boolean encrypted) throws GeneralSecurityException {
        String key = key();
        if (encrypted && key == null) return null;
        ByteBuffer m = ByteBuffer.wrap(encrypted ? AesUtil.decrypt(body, key.getBytes()) : body);
        m.getShort();
        int code = m.get() & 0xFF;
        m.get();
        byte[] payload = new byte[m.getShort() & 0xFFFF];
        int crc = m.getShort() & 0xFFFF;
        m.get(payload);
        if (Crc16Util.GetCrc16(payload, payload.length) != crc || (!encrypted && key != null && code != 3)) return null;
        return message(0, code, reply(code, payload));
    }

    /** HttpSecuritySession packet: 01 | code | crc | payload, all encrypted with its key if any. */
    private byte[] httpAnswer(byte[] body) throws GeneralSecurityException {
        String key = key();
        ByteBuffer m = ByteBuffer.wrap(key != null ? AesUtil.decrypt(body, key.getBytes()) : body);
        m.get();
        int code = m.get() & 0xFF;
        int crc = m.getShort() & 0xFFFF;
        byte[] payload = new byte[m.remaining()];
        m.get(payload);
        if (Crc16Util.GetCrc16(payload, payload.length) != crc) return null;
        byte[] out = reply(code, payload);
        byte[] pkt = ByteBuffer.allocate(4 + out.length).put((byte) 1).put((byte) code)
                .putShort((short) Crc16Util.GetCrc16(out, out.length)).put(out).array();
        return key != null ? AesUtil.encrypt(pkt, key.getBytes()) : pkt;
    }

    /** Code 3 is the status: link quality | state (6 = connected to the cloud) | connected | 3 spare. */
    private byte[] reply(int code, byte[] payload) {
        if (code == 3) {
            boolean cloud = joined && online;
            return new byte[]{(byte) linkQuality, (byte) (cloud ? 6 : 0), (byte) (cloud ? 1 : 0), 0, 0, 0};
        }
        return handle(code, payload);
    }

    /** version | msgId | code | optNum | length | crc16(payload) | payload */
    private static byte[] message(int version, int code, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).put((byte) version).put((byte) 0).put((byte) code).put((byte) 0)
                .putShort((short) payload.length).putShort((short) Crc16Util.GetCrc16(payload, payload.length))
                .put(payload).array();
    }

    /** length | secType (0 none, 2 AES) | 0 | body */
    private static byte[] frame(byte[] message, String key) throws GeneralSecurityException {
        byte[] body = key != null ? AesUtil.encrypt(message, key.getBytes()) : message;
        return ByteBuffer.allocate(4 + body.length).putShort((short) body.length).put((byte) (key != null ? 2 : 0))
                .put((byte) 0).put(body).array();
    }
}
