// A plain stand-in for the IoT cloud server's blob store (zc-blobstore, with the plain HTTP PUT/GET
// under /blob/), firmware updates (zc-ota) and user feedback (zc-feedback). In-memory state only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.CloudServer.Call;
import standin.CloudServer.CloudError;

class CloudFiles {
    static class Release {
        String version, upgradeLog, fileName;
        int otaType;
    }

    private final CloudServer server;
    private final Map<String, byte[]> blobs = new HashMap<>();    // "bucket/name" -> bytes
    private final Set<String> uploads = new HashSet<>();          // keys granted by uploadFileInfo
    private final Map<Integer, Release> releases = new HashMap<>(); // otaType -> latest release
    private final Map<String, String> versions = new HashMap<>();   // "physicalDeviceId/otaType" -> version
    private final List<JsonObject> feedback = new ArrayList<>();

    CloudFiles(CloudServer server) {
        this.server = server;
    }

    /** The checksum a download is checked against: CRC-16/XMODEM (poly 0x1021, init 0) of the bytes. */
    static int checksum(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    // ---------------------------------------------------------------- zc-blobstore

    JsonObject blobstore(Call c) throws CloudError {
        String key = CloudServer.need(c.in, "bucket") + "/" + CloudServer.need(c.in, "name");
        JsonObject out = new JsonObject();
        if ("uploadFileInfo".equals(c.method)) {
            c.user();
            uploads.add(key);
            out.addProperty("storeType", "aws"); // the client then PUTs the file to uptoken over plain HTTP
            out.addProperty("uptoken", server.url() + "/blob/" + key);
            out.add("bucket", c.in.get("bucket"));
            out.add("name", c.in.get("name"));
        } else if ("getDownloadUrl".equals(c.method)) {
            if (!blobs.containsKey(key)) throw new CloudError(3901, "file not found");
            out.addProperty("downloadUrl", server.url() + "/blob/" + key);
        } else {
            throw new CloudError(3003, "unknown method " + c.method);
        }
        return out;
    }

    /** PUT stores the uploaded multipart file part; GET serves the bytes. */
    void blobHttp(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/blob/".length());
        byte[] body = CloudServer.readAll(ex.getRequestBody());
        byte[] out = null;
        int status = 200;
        synchronized (server) {
            if ("PUT".equals(ex.getRequestMethod())) {
                if (!uploads.remove(key)) {
                    status = 403;
                } else {
                    blobs.put(key, multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body));
                }
            } else {
                out = blobs.get(key);
                if (out == null) status = 404;
            }
        }
        ex.sendResponseHeaders(status, out == null || out.length == 0 ? -1 : out.length);
        if (out != null && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** The content of the first part of a multipart/form-data body (the whole body otherwise). */
    static byte[] multipartFile(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return body;
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, delimiter, start);
        return java.util.Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- zc-ota

    /** Publishes a firmware version for every device: the file goes to the blob store (bucket "ota"). */
    void publishFirmware(int otaType, String version, String upgradeLog, String fileName, byte[] file) {
        synchronized (server) {
            Release r = new Release();
            r.otaType = otaType;
            r.version = version;
            r.upgradeLog = upgradeLog;
            r.fileName = fileName;
            blobs.put("ota/" + version + "/" + fileName, file);
            releases.put(otaType, r);
        }
    }

    /** The firmware version the cloud holds for the device (set once an update is confirmed or done). */
    String firmwareVersion(String physicalDeviceId, int otaType) {
        synchronized (server) {
            return versions.get(physicalDeviceId + "/" + otaType);
        }
    }

    private CloudServer.Device device(Call c) throws CloudError {
        long deviceId = CloudServer.num(c.in, "deviceId", 0);
        if (deviceId > 0) return server.boundDevice(deviceId, c.user());
        CloudServer.Device d = server.byPhysicalId(CloudServer.need(c.in, "physicalDeviceId"));
        if (d == null || !d.users.contains(c.user())) throw new CloudError(3803, "device not bound to user");
        return d;
    }

    JsonObject ota(Call c) throws CloudError {
        CloudServer.Device d = device(c);
        int type = (int) CloudServer.num(c.in, "otaType", 0);
        String key = d.physicalDeviceId + "/" + type;
        Release r = releases.get(type);
        JsonObject out = new JsonObject();
        switch (c.method) {
            case "checkUpdate": {
                String current = CloudServer.str(c.in, "version");
                if (current == null) current = versions.get(key);
                if (current == null) current = "";
                boolean update = r != null && !r.version.equals(current);
                out.addProperty("update", update ? 1 : 0);
                if (!update) break;
                out.addProperty("currentVersion", current);
                out.addProperty("targetVersion", r.version);
                out.addProperty("status", 0);
                out.addProperty("otaMode", 1); // upgrade when the user confirms
                out.addProperty("upgradeLog", r.upgradeLog);
                JsonObject f = new JsonObject();
                String blob = "ota/" + r.version + "/" + r.fileName;
                f.addProperty("name", r.fileName);
                f.addProperty("downloadUrl", server.url() + "/blob/" + blob);
                f.addProperty("type", type);
                f.addProperty("checksum", checksum(blobs.get(blob)));
                JsonArray files = new JsonArray();
                files.add(f);
                out.add("files", files);
                break;
            }
            case "confirmUpdate":
            case "otaMediaDone":
                if (r == null || !r.version.equals(CloudServer.str(c.in, "targetVersion"))) {
                    throw new CloudError(3930, "no such target version");
                }
                // The cloud records the version the device now runs, and the robot reports it.
                versions.put(key, r.version);
                if (d.physicalDeviceId.equals(server.robotId)) server.robot.setFirmware(r.version);
                break;
            default:
                throw new CloudError(3003, "unknown method " + c.method);
        }
        return out;
    }

    // ---------------------------------------------------------------- zc-feedback

    JsonObject feedback(Call c) throws CloudError {
        if (!"submitFeedback".equals(c.method)) throw new CloudError(3003, "unknown method " + c.method);
        JsonObject f = new JsonObject();
        f.addProperty("userId", c.user());
        f.addProperty("subDomain", c.subDomain);
        f.add("type", c.in.get("type"));
        f.add("extend", c.in.get("extend") == null ? new JsonObject() : c.in.get("extend"));
        feedback.add(f);
        return new JsonObject();
    }

    /** Every feedback submitted so far: {userId, subDomain, type, extend}. */
    List<JsonObject> feedback() {
        synchronized (server) {
            return new ArrayList<>(feedback);
        }
    }
}
