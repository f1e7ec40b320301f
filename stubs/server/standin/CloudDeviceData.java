// A plain stand-in for the cloud's device data store service (zc-dstore): it records what the
// robot reports (properties with their time, warnings) and answers the SDK's current-value,
// history and fast-report calls. CloudServer routes the service here.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CloudDeviceData implements Robot.Listener {
    private final CloudServer cloud;
    private final List<JsonObject> history = new ArrayList<>(); // oldest first, each with "timestamp" (ms)
    private JsonElement warning = new JsonObject();
    private final Map<Long, Long> fastReports = new HashMap<>(); // deviceId -> interval

    CloudDeviceData(CloudServer cloud) {
        this.cloud = cloud;
        cloud.robot.addListener(this);
    }

    @Override
    public synchronized void onProperty(String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        row.addProperty("timestamp", System.currentTimeMillis());
        history.add(row);
    }

    @Override
    public synchronized void onWarning(String json) {
        warning = JsonParser.parseString(json);
    }

    @Override
    public void onOnline(boolean online) {
    }

    JsonObject handle(CloudServer.Call c) throws CloudServer.CloudError {
        JsonObject in = c.in;
        JsonObject param = in.has("findParam") ? in.getAsJsonObject("findParam") : in.getAsJsonObject("scanParam");
        long deviceId = param != null ? param.getAsJsonObject("keys").get("id").getAsLong() : CloudServer.num(in, "deviceId", 0);
        CloudServer.Device d = cloud.boundDevice(deviceId, c.user());
        boolean robot = d.physicalDeviceId.equals(cloud.robotId);
        JsonObject out = new JsonObject();
        synchronized (this) {
            switch (c.method) {
                case "fetchCurrentProperty":
                    out.add("value", robot && !history.isEmpty() ? history.get(history.size() - 1) : new JsonObject());
                    break;
                case "fetchWarningStatus":
                    out.add("value", robot ? warning : new JsonObject());
                    break;
                case "fetchHistoryProperty":
                    out.add("values", robot ? scan(param) : new JsonArray());
                    break;
                case "enableDeviceFastReport":
                    fastReports.put(deviceId, CloudServer.num(in, "interval", 0));
                    break;
                case "disableDeviceFastReport":
                    fastReports.remove(deviceId);
                    break;
                default:
                    throw new CloudServer.CloudError(3003, "unknown method " + c.method);
            }
        }
        return out;
    }

    /** Rows in the time range that pass every filter, newest first, cut to limit and to the select columns. */
    private JsonArray scan(JsonObject p) {
        long from = p.has("startKeys") ? p.getAsJsonObject("startKeys").get("timestamp").getAsLong() : Long.MIN_VALUE;
        long to = p.has("endKeys") ? p.getAsJsonObject("endKeys").get("timestamp").getAsLong() : Long.MAX_VALUE;
        long limit = CloudServer.num(p, "limit", 0);
        JsonArray out = new JsonArray();
        for (int i = history.size() - 1; i >= 0 && out.size() < (limit > 0 ? limit : 20); i--) {
            JsonObject row = history.get(i);
            long t = row.get("timestamp").getAsLong();
            if (t < from || t > to || !matches(row, p.getAsJsonArray("filters"))) {
                continue;
            }
            JsonObject picked = row;
            if (p.has("select")) {
                picked = new JsonObject();
                for (JsonElement column : p.getAsJsonArray("select")) {
                    if (row.has(column.getAsString())) {
                        picked.add(column.getAsString(), row.get(column.getAsString()));
                    }
                }
            }
            out.add(picked);
        }
        return out;
    }

    /** Operators as Expression sends them: 1 eq, 3 gt, 4 gte, 5 lt, 6 lte. */
    private static boolean matches(JsonObject row, JsonArray filters) {
        if (filters == null) {
            return true;
        }
        for (JsonElement group : filters) {
            for (JsonElement f : group.getAsJsonObject().getAsJsonArray("filter")) {
                JsonObject filter = f.getAsJsonObject();
                JsonElement have = row.get(filter.get("key").getAsString());
                JsonElement want = filter.get("value");
                int op = filter.get("operator").getAsInt();
                if (have == null) {
                    return false;
                }
                if (op == 1) {
                    if (!have.equals(want)) {
                        return false;
                    }
                    continue;
                }
                int cmp = Double.compare(have.getAsDouble(), want.getAsDouble());
                if (!(op == 3 ? cmp > 0 : op == 4 ? cmp >= 0 : op == 5 ? cmp < 0 : op == 6 && cmp <= 0)) {
                    return false;
                }
            }
        }
        return true;
    }
}
