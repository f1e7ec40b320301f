// A plain stand-in for the IoT cloud server's data services: air quality and weather (zc-pm25,
// computed from the dated records in weather.json), rankings (zc-ranking, scores kept in memory)
// and product definitions (zc-product, from products.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.CloudServer.Call;
import standin.CloudServer.CloudError;

class CloudData {
    private final CloudServer server;
    private final JsonObject weather = load("/weather.json");
    private final JsonObject products = load("/products.json");
    /** ranking name -> user -> records {timestamp seconds, value, 1 = insert / 0 = increment} */
    private final Map<String, Map<Long, List<double[]>>> scores = new HashMap<>();

    CloudData(CloudServer server) {
        this.server = server;
    }

    private static JsonObject load(String resource) {
        try (InputStream in = CloudData.class.getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    // ---------------------------------------------------------------- zc-product

    JsonObject product(Call c) throws CloudError {
        if ("getDomainProduct".equals(c.method)) return products.deepCopy();
        if (!"getProduct".equals(c.method)) throw new CloudError(3003, "unknown method " + c.method);
        for (JsonElement p : products.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("productKey").getAsString().equals(c.subDomain)) {
                JsonObject out = new JsonObject();
                out.add("product", p.deepCopy());
                return out;
            }
        }
        throw new CloudError(3950, "product not found");
    }

    // ---------------------------------------------------------------- zc-pm25

    /** Latest: the last record, min/max over its day; days: per-day average, min, max; hours: the records of the last N hours. */
    JsonObject pm25(Call c) throws CloudError {
        c.user();
        JsonArray records = weather.getAsJsonArray(CloudServer.need(c.in, "area"));
        if (records == null || records.size() == 0) throw new CloudError(3960, "no data for area");
        String kind = c.method.contains("PM25") ? "pm25" : c.method.contains("Aqi") ? "aqi" : "weather";
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : records) all.add(e.getAsJsonObject());
        Map<String, List<JsonObject>> days = new LinkedHashMap<>();
        for (JsonObject r : all) days.computeIfAbsent(time(r).substring(0, 10), k -> new ArrayList<>()).add(r);
        if (c.method.startsWith("getLatest")) {
            JsonObject last = all.get(all.size() - 1);
            return entry(kind, days.get(time(last).substring(0, 10)), last, time(last));
        }
        JsonArray history = new JsonArray();
        if (c.method.contains("Days")) {
            List<String> keys = new ArrayList<>(days.keySet());
            for (String day : keys.subList(Math.max(0, keys.size() - (int) CloudServer.num(c.in, "days", 1)), keys.size())) {
                history.add(entry(kind, days.get(day), null, day));
            }
        } else {
            LocalDateTime from = LocalDateTime.parse(time(all.get(all.size() - 1)), CloudTimers.POINT)
                    .minusHours(CloudServer.num(c.in, "hours", 1));
            for (JsonObject r : all) {
                if (LocalDateTime.parse(time(r), CloudTimers.POINT).isAfter(from)) {
                    history.add(entry(kind, java.util.Collections.singletonList(r), r, time(r)));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("history", history);
        return out;
    }

    private static String time(JsonObject record) {
        return record.get("time").getAsString();
    }

    /** value = the given record's reading, or the average when it is null; min/max over the records. */
    private static JsonObject entry(String kind, List<JsonObject> recs, JsonObject current, String timestamp) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", timestamp);
        if (kind.equals("weather")) {
            stat(o, recs, current, "temperature", "temperature", "minTemperature", "maxTemperature", false);
            stat(o, recs, current, "humidity", "humidity", "minHumidity", "maxHumidity", true);
        } else {
            stat(o, recs, current, kind, kind.equals("aqi") ? "aqi" : "value", "min", "max", true);
        }
        return o;
    }

    private static void stat(JsonObject o, List<JsonObject> recs, JsonObject current, String field,
                             String key, String minKey, String maxKey, boolean integer) {
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (JsonObject r : recs) {
            double v = r.get(field).getAsDouble();
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double value = current != null ? current.get(field).getAsDouble() : sum / recs.size();
        if (integer) {
            o.addProperty(key, Math.round(value));
            o.addProperty(minKey, Math.round(min));
            o.addProperty(maxKey, Math.round(max));
        } else {
            o.addProperty(key, Math.round(value * 10) / 10.0);
            o.addProperty(minKey, min);
            o.addProperty(maxKey, max);
        }
    }

    // ---------------------------------------------------------------- zc-ranking

    /** The [start, end) epoch seconds of the interval ("hour", "day", "week", "month", "year"; else all time) holding ts. */
    static long[] window(String interval, long ts) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochSecond(ts), zone);
        LocalDateTime start;
        LocalDateTime end;
        switch (String.valueOf(interval)) {
            case "hour": start = t.truncatedTo(ChronoUnit.HOURS); end = start.plusHours(1); break;
            case "day": start = t.truncatedTo(ChronoUnit.DAYS); end = start.plusDays(1); break;
            case "week": start = t.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); end = start.plusWeeks(1); break;
            case "month": start = t.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1); end = start.plusMonths(1); break;
            case "year": start = t.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1); end = start.plusYears(1); break;
            default: return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
        }
        return new long[]{start.atZone(zone).toEpochSecond(), end.atZone(zone).toEpochSecond()};
    }

    /** Timestamps are seconds; millisecond values are recognised by their size. */
    private static long seconds(long ts) {
        return ts > 100000000000L ? ts / 1000 : ts;
    }

    /** Each user's {timestamp, score, uid} in the window, ordered by score ("asc" or else descending). */
    private List<double[]> board(String name, String interval, long ts, String order) {
        long[] w = window(interval, ts);
        List<double[]> board = new ArrayList<>();
        Map<Long, List<double[]>> users = scores.get(name);
        if (users == null) return board;
        for (Map.Entry<Long, List<double[]>> u : users.entrySet()) {
            double[] row = null;
            for (double[] r : u.getValue()) {
                if (r[0] < w[0] || r[0] >= w[1]) continue;
                row = new double[]{r[0], r[2] == 1 || row == null ? r[1] : row[1] + r[1], u.getKey()};
            }
            if (row != null) board.add(row);
        }
        board.sort((a, b) -> "asc".equalsIgnoreCase(order) ? Double.compare(a[1], b[1]) : Double.compare(b[1], a[1]));
        return board;
    }

    private JsonObject rankJson(double[] row, int place) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", (long) row[0]);
        o.addProperty("uid", (long) row[2]);
        o.addProperty("value", row[1]);
        o.addProperty("place", place);
        o.add("profile", profile((long) row[2]));
        return o;
    }

    private JsonObject profile(long uid) {
        JsonObject p = new JsonObject();
        CloudServer.Account a = server.account(uid);
        p.addProperty("nickName", a.nickName);
        p.addProperty("email", a.email);
        return p;
    }

    JsonObject ranking(Call c) throws CloudError {
        long uid = c.user();
        JsonObject in = c.in;
        String name = CloudServer.need(in, "name");
        long ts = seconds(CloudServer.num(in, "timestamp", System.currentTimeMillis() / 1000));
        String interval = CloudServer.str(in, "interval");
        String order = CloudServer.str(in, "order");
        JsonObject out = new JsonObject();
        switch (c.method) {
            case "userInsert":
            case "userInc": {
                List<double[]> list = scores.computeIfAbsent(name, k -> new HashMap<>()).computeIfAbsent(uid, k -> new ArrayList<>());
                list.add(new double[]{ts, in.get("value").getAsDouble(), c.method.equals("userInsert") ? 1 : 0});
                list.sort((a, b) -> Double.compare(a[0], b[0]));
                break;
            }
            case "userGet": {
                List<double[]> board = board(name, interval, ts, order);
                for (int i = 0; i < board.size(); i++) {
                    if ((long) board.get(i)[2] == uid) return rankJson(board.get(i), i + 1);
                }
                throw new CloudError(3940, "no score in this interval");
            }
            case "userRanks": {
                List<double[]> board = board(name, interval, ts, order);
                long count = CloudServer.num(in, "count", 0);
                JsonArray arr = new JsonArray();
                for (int i = 0; i < board.size() && (count <= 0 || i < count); i++) arr.add(rankJson(board.get(i), i + 1));
                out.add("objects", arr);
                break;
            }
            case "userScan": {
                List<double[]> board = board(name, interval, ts, order);
                long start = CloudServer.num(in, "start", 1);
                long end = CloudServer.num(in, "end", board.size());
                JsonArray arr = new JsonArray();
                for (int i = 0; i < board.size(); i++) {
                    if (i + 1 >= start && i + 1 <= end) arr.add(rankJson(board.get(i), i + 1));
                }
                out.add("objects", arr);
                break;
            }
            case "totalCount":
            case "rangeCount": {
                int count = 0;
                for (double[] row : board(name, interval, ts, order)) {
                    if (c.method.equals("totalCount") || (row[1] >= in.get("start").getAsDouble() && row[1] <= in.get("end").getAsDouble())) count++;
                }
                out.addProperty("timestamp", ts);
                out.addProperty("count", count);
                break;
            }
            default:
                throw new CloudError(3003, "unknown method " + c.method);
        }
        return out;
    }
}
