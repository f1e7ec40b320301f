// Part of the robot stand-in (Robot): the robot vacuum's own state and what the app's commands
// (com.obroto.iliferobot.able.RobotCommand) do to it. A timer ticks once a second; each tick
// stands for one minute of the robot's work: it moves one cell (0.5 m) over a room it maps as it
// goes, time and area grow, the battery drains (or charges on the dock), the parts wear.
// A cleaning that ends (finished or stopped, sent to the dock, low battery, a fault) appends a
// history record. A factory reset clears it with the settings.
// Codes the app does not define (outside STATUS..HISTORY) stay with Robot's generic store.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.obroto.iliferobot.able.RobotCommand.*;

public class RobotState {
    static final int W = 24, H = 16;
    private static final int DOCK_X = 1, DOCK_Y = 1;
    /** Headings: forward (up), right, back (down), left. */
    private static final int[][] DIRS = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
    private static final int SPOT_TICKS = 10, EDGE_TICKS = 40;
    private static final int FINISHED = 0, SENT_HOME = 1, LOW_BATTERY = 2, FAULT = 3;

    private final Robot robot;
    private final Random random = new Random();
    private byte[] cells = new byte[W * H];
    private final List<int[]> path = new ArrayList<>();
    private final JsonArray records = new JsonArray();
    private JsonArray walls = new JsonArray();
    private int runStatus = 9, errorCode, battery = 100, ticks, resume, x = DOCK_X, y = DOCK_Y, heading = 1;
    private int water, suction, mode, language, wear;
    private boolean voice, finding, cleaning;
    private long startTime;
    private String firmware = "1.0.0";

    RobotState(Robot robot) {
        this.robot = robot;
        reset();
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "robot-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    static boolean isCommand(int code) {
        return code >= STATUS && code <= HISTORY;
    }

    /** Runs one command; the reply is the state JSON (or the map, consumables, history asked for). */
    synchronized byte[] handle(int code, byte[] payload) {
        String before = state().toString();
        boolean ok;
        try {
            JsonObject args = payload == null || payload.length == 0 ? null
                    : JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            ok = run(code, args);
        } catch (RuntimeException e) {
            ok = false;
        }
        JsonObject out;
        if (ok && code == MAP) {
            out = map();
        } else if (ok && code == CONSUMABLES) {
            out = new JsonObject();
            out.addProperty("rollBrush", left(300));
            out.addProperty("sideBrush", left(150));
            out.addProperty("filter", left(120));
        } else if (ok && code == HISTORY) {
            out = new JsonObject();
            out.add("records", records.deepCopy());
        } else {
            out = state();
            out.addProperty("result", ok ? "ok" : "refused");
        }
        reportIfChanged(before);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    synchronized void setFirmware(String firmware) {
        String before = state().toString();
        this.firmware = firmware;
        reportIfChanged(before);
    }

    /** A fault of the robot (0 clears it); a cleaning stops with it. */
    public synchronized void setErrorCode(int errorCode) {
        String before = state().toString();
        if (errorCode != 0 && (cleaning || runStatus == 10)) {
            end(FAULT);
            runStatus = 2;
        }
        this.errorCode = errorCode;
        reportIfChanged(before);
    }

    private boolean run(int code, JsonObject args) {
        switch (code) {
            case STATUS:
            case MAP:
            case CONSUMABLES:
            case HISTORY:
                return true;
            case START:
                if (runStatus == 12) {
                    runStatus = resume;
                    return true;
                }
                return begin(mode == 0 ? 6 : 3);
            case PAUSE:
                if (!cleaning || runStatus == 12) return false;
                resume = runStatus;
                runStatus = 12;
                return true;
            case SPOT:
                return begin(5);
            case EDGE:
                return begin(4);
            case RECHARGE:
                if (errorCode != 0) return false;
                end(SENT_HOME);
                if (runStatus != 9) runStatus = atDock() ? 9 : 8;
                return true;
            case MOVE:
                String dir = args.get("dir").getAsString();
                int turn = "forward".equals(dir) ? 0 : "right".equals(dir) ? 1 : "back".equals(dir) ? 2
                        : "left".equals(dir) ? 3 : -1;
                if (errorCode != 0 || turn < 0 && !"stop".equals(dir)) return false;
                end(FINISHED);
                if (turn < 0) {
                    if (runStatus != 9) runStatus = 2;
                    return true;
                }
                heading = (heading + turn) % 4;
                runStatus = 10;
                step(heading);
                return true;
            case WALLS:
                if (args == null) return true;
                JsonArray set = args.getAsJsonArray("walls");
                for (JsonElement w : set) {
                    JsonArray a = w.getAsJsonArray();
                    if (a.size() != 4 || !inside(a.get(0).getAsInt(), a.get(1).getAsInt())
                            || !inside(a.get(2).getAsInt(), a.get(3).getAsInt())) return false;
                }
                walls = set.deepCopy();
                return true;
            case SETTINGS:
                int w = opt(args, "water", water), s = opt(args, "suction", suction), m = opt(args, "mode", mode);
                int l = opt(args, "language", language);
                boolean v = args.has("voice") ? args.get("voice").getAsBoolean() : voice;
                if (w < 0 || w > 2 || s < 0 || s > 1 || m < 0 || m > 1 || l < 0) return false;
                water = w;
                suction = s;
                mode = m;
                language = l;
                voice = v;
                return true;
            case FIND:
                finding = true;
                return true;
            case FACTORY_RESET:
                if (cleaning || runStatus == 10) runStatus = 2;
                end(FINISHED);
                reset();
                return true;
            default:
                return false;
        }
    }

    private void reset() {
        walls = new JsonArray();
        water = 1;
        suction = 0;
        mode = 0;
        language = 0;
        voice = true;
        records.asList().clear();
    }

    /** Starts a cleaning in a mode; a cleaning already on ends first. */
    private boolean begin(int status) {
        if (errorCode != 0 || battery < 15) return false;
        end(FINISHED);
        cleaning = true;
        runStatus = status;
        heading = 1;
        ticks = 0;
        startTime = System.currentTimeMillis() / 1000;
        cells = new byte[W * H];
        path.clear();
        visit();
        return true;
    }

    /** Ends the cleaning on (if any) and keeps its record. */
    private void end(int reason) {
        if (!cleaning) return;
        cleaning = false;
        JsonObject r = new JsonObject();
        r.addProperty("start_time", startTime);
        r.addProperty("work_time", ticks * 60);
        r.addProperty("clean_area", area());
        r.addProperty("end_reason", reason);
        r.addProperty("map_width", W);
        r.addProperty("map_height", H);
        r.addProperty("map", Base64.getEncoder().encodeToString(cells));
        records.add(r);
    }

    private synchronized void tick() {
        String before = state().toString();
        try {
            finding = false;
            if (runStatus == 9) {
                battery = Math.min(100, battery + 5);
            } else if (runStatus == 8) {
                battery = Math.max(0, battery - 1);
                int dx = Integer.signum(DOCK_X - x), dy = Integer.signum(DOCK_Y - y);
                if (dx != 0 && !room(x + dx, y)) x += dx;
                else y += dy;
                visit();
                if (atDock()) runStatus = 9;
            } else if (runStatus == 10) {
                battery = Math.max(0, battery - 1);
                step(heading);
            } else if (cleaning && runStatus != 12) {
                battery = Math.max(0, battery - 1);
                ticks++;
                wear++;
                clean();
                if (battery < 15) {
                    end(LOW_BATTERY);
                    runStatus = 8;
                }
            }
            reportIfChanged(before);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** One minute of cleaning: planned goes row by row, the others take free cells near their aim. */
    private void clean() {
        if (runStatus == 6) {
            if (step(heading)) return;
            if (step(2)) {
                heading = heading == 1 ? 3 : 1;
                return;
            }
            end(FINISHED);
            runStatus = 8;
            return;
        }
        if (runStatus == 5 && ticks > SPOT_TICKS || runStatus == 4 && ticks > EDGE_TICKS) {
            end(FINISHED);
            runStatus = 2;
            return;
        }
        for (int i = 0; i < 8; i++) {
            int d = random.nextInt(4);
            int nx = x + DIRS[d][0], ny = y + DIRS[d][1];
            boolean fits = runStatus != 4 || nearWall(nx, ny) || !nearWall(x, y);
            if (fits && step(d)) return;
        }
    }

    private boolean step(int d) {
        int nx = x + DIRS[d][0], ny = y + DIRS[d][1];
        if (blocked(nx, ny)) return false;
        x = nx;
        y = ny;
        visit();
        return true;
    }

    /** Marks the robot's cell cleaned (when cleaning), the walls it sees around it, and its path. */
    private void visit() {
        for (int[] d : DIRS) {
            if (room(x + d[0], y + d[1])) cells[(y + d[1]) * W + x + d[0]] = 2;
        }
        if (cleaning) cells[y * W + x] = 1;
        path.add(new int[]{x, y});
    }

    /** The room: walls all round and a sofa in the middle. */
    private static boolean room(int cx, int cy) {
        return cx <= 0 || cy <= 0 || cx >= W - 1 || cy >= H - 1 || cx >= 10 && cx <= 12 && cy >= 6 && cy <= 8;
    }

    private boolean nearWall(int cx, int cy) {
        for (int[] d : DIRS) {
            if (room(cx + d[0], cy + d[1])) return true;
        }
        return false;
    }

    private boolean blocked(int cx, int cy) {
        if (room(cx, cy)) return true;
        for (JsonElement w : walls) {
            JsonArray a = w.getAsJsonArray();
            double x1 = a.get(0).getAsInt(), y1 = a.get(1).getAsInt();
            double vx = a.get(2).getAsInt() - x1, vy = a.get(3).getAsInt() - y1, len = vx * vx + vy * vy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((cx - x1) * vx + (cy - y1) * vy) / len));
            double dx = x1 + t * vx - cx, dy = y1 + t * vy - cy;
            if (dx * dx + dy * dy <= 0.5) return true;
        }
        return false;
    }

    private static boolean inside(int cx, int cy) {
        return cx >= 0 && cy >= 0 && cx < W && cy < H;
    }

    private boolean atDock() {
        return x == DOCK_X && y == DOCK_Y;
    }

    /** Cleaned cells are 0.5 m square. */
    private int area() {
        int n = 0;
        for (byte c : cells) {
            if (c == 1) n++;
        }
        return n / 4;
    }

    private int left(int lifeHours) {
        return Math.max(0, 100 - wear * 100 / (lifeHours * 60));
    }

    private static int opt(JsonObject args, String key, int now) {
        return args.has(key) ? args.get(key).getAsInt() : now;
    }

    private JsonObject map() {
        JsonObject m = new JsonObject();
        m.addProperty("width", W);
        m.addProperty("height", H);
        m.addProperty("cells", Base64.getEncoder().encodeToString(cells));
        m.add("path", new Gson().toJsonTree(path));
        return m;
    }

    private JsonObject state() {
        JsonObject s = new JsonObject();
        s.addProperty("runStatus", runStatus);
        s.addProperty("errorCode", errorCode);
        s.addProperty("battery", battery);
        s.addProperty("cleanTime", ticks);
        s.addProperty("cleanArea", area());
        s.addProperty("water", water);
        s.addProperty("suction", suction);
        s.addProperty("mode", mode);
        s.addProperty("voice", voice);
        s.addProperty("language", language);
        s.addProperty("firmware", firmware);
        s.addProperty("finding", finding);
        s.add("walls", walls.deepCopy());
        return s;
    }

    private void reportIfChanged(String before) {
        String now = state().toString();
        if (!now.equals(before)) robot.reportState(now);
    }
}
