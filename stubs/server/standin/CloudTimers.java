// A plain stand-in for the IoT cloud server's timer task service (zc-timer-task): tasks and task
// groups per owner, kept in memory; enabled device tasks that fall due send their command to the
// robot. Requests and replies are text/json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.CloudServer.Call;
import standin.CloudServer.CloudError;

class CloudTimers {
    static final DateTimeFormatter POINT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Task {
        long id, ownerId;
        int ownerType, status;
        String groupId, createTime, modifyTime;
        JsonObject body;
    }

    static class Group {
        String id, name;
        int ownerType;
        long ownerId;
        List<Task> tasks = new ArrayList<>();
    }

    private final CloudServer server;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private Thread ticker;
    private volatile boolean running;

    CloudTimers(CloudServer server) {
        this.server = server;
    }

    JsonObject handle(Call c) throws CloudError {
        long uid = c.user();
        JsonObject in = c.in;
        JsonObject out = new JsonObject();
        switch (c.method) {
            case "addCloudTask": {
                Task t = newTask(obj(in, "task"), uid, null);
                out.add("task", json(t));
                break;
            }
            case "updateCloudTask": {
                Task t = task(in, uid);
                Task n = newTask(obj(in, "task"), uid, t.groupId);
                tasks.remove(n.id);
                t.body = n.body;
                t.ownerType = n.ownerType;
                t.ownerId = n.ownerId;
                t.modifyTime = n.modifyTime;
                break;
            }
            case "enableCloudTask":
            case "disableCloudTask":
                task(in, uid).status = c.method.startsWith("enable") ? 1 : 0;
                break;
            case "delCloudTask":
                tasks.remove(task(in, uid).id);
                break;
            case "listCloudTasksByOwner": {
                int type = (int) CloudServer.num(in, "ownerType", 0);
                long owner = CloudServer.num(in, "ownerId", 0);
                checkOwner(type, owner, uid);
                JsonArray arr = new JsonArray();
                for (Task t : tasks.values()) {
                    if (t.groupId == null && t.ownerType == type && t.ownerId == owner) arr.add(json(t));
                }
                out.add("tasks", arr);
                break;
            }
            case "addTaskGroup":
            case "updateTaskGroup": {
                JsonArray list = in.getAsJsonArray("tasks");
                if (list == null || list.size() == 0) throw new CloudError(3002, "missing tasks");
                Group g = c.method.startsWith("add") ? new Group() : group(in, uid);
                if (g.id == null) g.id = "group-" + server.newId();
                for (Task t : g.tasks) tasks.remove(t.id);
                g.tasks.clear();
                g.name = CloudServer.str(in, "groupName");
                for (JsonElement e : list) g.tasks.add(newTask(e.getAsJsonObject(), uid, g.id));
                g.ownerType = g.tasks.get(0).ownerType;
                g.ownerId = g.tasks.get(0).ownerId;
                groups.put(g.id, g);
                if (c.method.startsWith("add")) out.add("group", json(g));
                break;
            }
            case "listTaskGroups": {
                int type = (int) CloudServer.num(in, "ownerType", 0);
                long owner = CloudServer.num(in, "ownerId", 0);
                checkOwner(type, owner, uid);
                JsonArray arr = new JsonArray();
                for (Group g : groups.values()) if (g.ownerType == type && g.ownerId == owner) arr.add(json(g));
                out.add("groups", arr);
                break;
            }
            case "getTaskGroup":
                out.add("group", json(group(in, uid)));
                break;
            case "delTaskGroup": {
                Group g = group(in, uid);
                for (Task t : g.tasks) tasks.remove(t.id);
                groups.remove(g.id);
                break;
            }
            case "enableTaskGroup":
            case "disableTaskGroup":
                for (Task t : group(in, uid).tasks) t.status = c.method.startsWith("enable") ? 1 : 0;
                break;
            default:
                throw new CloudError(3003, "unknown method " + c.method);
        }
        return out;
    }

    private static JsonObject obj(JsonObject in, String key) throws CloudError {
        JsonElement e = in.get(key);
        if (e == null || !e.isJsonObject()) throw new CloudError(3002, "missing " + key);
        return e.getAsJsonObject();
    }

    /** A device command belongs to its device (owner type 1), anything else to the user (type 2). */
    private Task newTask(JsonObject body, long uid, String groupId) throws CloudError {
        JsonObject rule = obj(body, "timeRule");
        JsonObject command = obj(body, "command");
        try {
            LocalDateTime.parse(CloudServer.str(rule, "timePoint"), POINT);
        } catch (RuntimeException e) {
            throw new CloudError(3921, "bad timePoint");
        }
        Task t = new Task();
        t.body = body.deepCopy();
        if ("device-command".equals(CloudServer.str(command, "name"))) {
            JsonObject cmd = t.body.getAsJsonObject("command").getAsJsonObject("deviceCmd");
            if (cmd == null) throw new CloudError(3002, "missing deviceCmd");
            if (CloudServer.str(cmd, "binary") == null) cmd.addProperty("binary", "");
            t.ownerType = 1;
            t.ownerId = CloudServer.num(cmd, "deviceId", 0);
            server.boundDevice(t.ownerId, uid);
        } else {
            t.ownerType = 2;
            t.ownerId = uid;
        }
        t.id = server.newId();
        t.status = 1;
        t.groupId = groupId;
        t.createTime = t.modifyTime = CloudServer.now();
        tasks.put(t.id, t);
        return t;
    }

    private void checkOwner(int type, long owner, long uid) throws CloudError {
        if (type == 1) server.boundDevice(owner, uid);
        else if (owner != uid) throw new CloudError(3803, "not the owner");
    }

    private Task task(JsonObject in, long uid) throws CloudError {
        Task t = tasks.get(CloudServer.num(in, "taskId", 0));
        if (t == null) throw new CloudError(3920, "task not found");
        checkOwner(t.ownerType, t.ownerId, uid);
        return t;
    }

    private Group group(JsonObject in, long uid) throws CloudError {
        Group g = groups.get(CloudServer.str(in, "groupId"));
        if (g == null) throw new CloudError(3922, "task group not found");
        checkOwner(g.ownerType, g.ownerId, uid);
        return g;
    }

    private static JsonObject json(Task t) {
        JsonObject o = t.body.deepCopy();
        o.addProperty("id", t.id);
        o.addProperty("status", t.status);
        o.addProperty("createTime", t.createTime);
        o.addProperty("modifyTime", t.modifyTime);
        return o;
    }

    private static JsonObject json(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        JsonArray arr = new JsonArray();
        for (Task t : g.tasks) arr.add(json(t));
        o.add("tasks", arr);
        return o;
    }

    // ---------------------------------------------------------------- scheduler

    void start() {
        running = true;
        ticker = new Thread(() -> {
            long last = System.currentTimeMillis() / 1000;
            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.currentTimeMillis() / 1000;
                for (long s = Math.max(last + 1, now - 5); s <= now; s++) tick(s);
                last = now;
            }
        }, "cloud-timers");
        ticker.setDaemon(true);
        ticker.start();
    }

    void stop() {
        running = false;
        if (ticker != null) ticker.interrupt();
    }

    private void tick(long second) {
        List<Object[]> due = new ArrayList<>(); // {device, code, payload}
        synchronized (server) {
            for (Task t : tasks.values()) {
                if (t.status != 1 || t.ownerType != 1 || !due(t.body.getAsJsonObject("timeRule"), second)) continue;
                JsonObject cmd = t.body.getAsJsonObject("command").getAsJsonObject("deviceCmd");
                CloudServer.Device d = server.devices.get(t.ownerId);
                if (d != null && server.online(d)) {
                    due.add(new Object[]{Integer.parseInt(CloudServer.str(cmd, "code")),
                            Base64.getMimeDecoder().decode(CloudServer.str(cmd, "binary"))});
                }
            }
        }
        for (Object[] d : due) server.robot.handle((Integer) d[0], (byte[]) d[1]);
    }

    /** timePoint "yyyy-MM-dd HH:mm:ss" in timeZone; timeCycle "once", "day" or "week[0,...,6]" (0 = Sunday). */
    static boolean due(JsonObject rule, long second) {
        ZoneId zone;
        try {
            zone = ZoneId.of(CloudServer.str(rule, "timeZone"));
        } catch (RuntimeException e) {
            zone = ZoneId.systemDefault();
        }
        LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochSecond(second), zone);
        LocalDateTime point = LocalDateTime.parse(CloudServer.str(rule, "timePoint"), POINT);
        String cycle = String.valueOf(CloudServer.str(rule, "timeCycle"));
        if (cycle.equals("once")) return now.equals(point);
        if (!now.toLocalTime().equals(point.toLocalTime())) return false;
        if (cycle.equals("day")) return true;
        if (cycle.startsWith("week[")) {
            String day = String.valueOf(now.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : now.getDayOfWeek().getValue());
            return Arrays.asList(cycle.substring(5, cycle.length() - 1).replace(" ", "").split(",")).contains(day);
        }
        return false;
    }
}
