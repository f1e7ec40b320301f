/*
 * Fetches PM2.5, air quality index and weather readings for an area from the cloud. Each reading
 * comes as the latest value, a daily history or an hourly history. Each of the nine methods first
 * checks that an account is logged in and, if not, reports NO_LOGIN through the callback without
 * sending anything. Otherwise it builds an ACMsg whose name picks the operation, puts the city
 * under "area" and, for histories, the limit under "days" or "hours", then hands it to the
 * inherited sendReq. A listener maps the response fields into ACPM25, ACAQI or ACWeather objects
 * and passes them to callback.success; the history forms read a "history" list to do this.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACAQI;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACWeather;
import com.bradalin.service.ACWeatherMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 气象信息服务类
 */
public class ACWeatherManager extends ACBaseManager implements ACWeatherMgr {

    public ACWeatherManager() {
        // Configures the base manager once with fixed arguments; every request below goes out
        // through the inherited sendReq.
        super("zc-pm25", 1, false);
    }

    /**
     * Requests the newest PM2.5 reading for city and delivers it as a single ACPM25.
     */
    @Override
    public void getLatestPM25(String city, final PayloadCallback<ACPM25> callback) {
        // Returning here means the callback gets only this error and no message is built or sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        // The message name selects the operation on the server, and "area" carries the city
        // exactly as given, with no check for null or empty values.
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestPM25Data");
        req.put("area", city);
        // The callback is also handed to sendReq, while this listener only turns a finished
        // response into the result object.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                // ACPM25 takes the timestamp first, then value, min and max, which is not the
                // field order ACAQI uses.
                String time = response.getString("timestamp");
                int value = response.getInt("value");
                int min = response.getInt("min");
                int max = response.getInt("max");
                callback.success(new ACPM25(time, value, min, max));
            }
        });
    }

    /**
     * Same request as the latest reading but for a history: limit goes out as "days", so 7 asks
     * for seven daily entries, and each returned entry becomes one ACPM25.
     */
    @Override
    public void getLastDaysPM25(String city, int limit, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysPM25Data");
        req.put("area", city);
        req.put("days", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                // Entries are converted in the order the server lists them; an empty history
                // reaches success as an empty list, not as an error.
                List<ACObject> list = response.getList("history");
                List<ACPM25> pm25s = new ArrayList<>();
                for (ACObject acObject : list) {
                    String time = acObject.getString("timestamp");
                    int value = acObject.getInt("value");
                    int min = acObject.getInt("min");
                    int max = acObject.getInt("max");
                    ACPM25 data = new ACPM25(time, value, min, max);
                    pm25s.add(data);
                }
                callback.success(pm25s);
            }
        });
    }

    /**
     * Hourly form of getLastDaysPM25 with identical parsing, except that limit is sent under
     * "hours", so 24 asks for the last 24 hourly entries.
     */
    @Override
    public void getLastHoursPM25(String city, int limit, final PayloadCallback<List<ACPM25>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursPM25Data");
        req.put("area", city);
        req.put("hours", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> list = response.getList("history");
                List<ACPM25> pm25s = new ArrayList<>();
                for (ACObject acObject : list) {
                    String time = acObject.getString("timestamp");
                    int value = acObject.getInt("value");
                    int min = acObject.getInt("min");
                    int max = acObject.getInt("max");
                    ACPM25 data = new ACPM25(time, value, min, max);
                    pm25s.add(data);
                }
                callback.success(pm25s);
            }
        });
    }

    /**
     * Fetches the newest air quality index; ACAQI takes the timestamp last, so the fields are read
     * as aqi, min, max, then time.
     */
    @Override
    public void getLatestAqi(String city, final PayloadCallback<ACAQI> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestAqi");
        req.put("area", city);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                int aqi = response.getInt("aqi");
                int min = response.getInt("min");
                int max = response.getInt("max");
                String time = response.getString("timestamp");
                callback.success(new ACAQI(aqi, min, max, time));
            }
        });
    }

    /**
     * Daily AQI history: limit becomes "days" and each "history" entry maps to one ACAQI, kept in
     * server order.
     */
    @Override
    public void getLastDaysAqi(String city, int limit, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysAqi");
        req.put("area", city);
        req.put("days", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                // An empty "history" list produces an empty result list, which is still passed to
                // success.
                List<ACObject> list = response.getList("history");
                List<ACAQI> aqis = new ArrayList<>();
                for (ACObject acObject : list) {
                    int aqi = acObject.getInt("aqi");
                    int min = acObject.getInt("min");
                    int max = acObject.getInt("max");
                    String time = acObject.getString("timestamp");
                    ACAQI data = new ACAQI(aqi, min, max, time);
                    aqis.add(data);
                }
                callback.success(aqis);
            }
        });
    }

    /**
     * Hourly AQI history, built the same way as the daily form except that limit is sent as
     * "hours".
     */
    @Override
    public void getLastHoursAqi(String city, int limit, final PayloadCallback<List<ACAQI>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursAqi");
        req.put("area", city);
        req.put("hours", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> list = response.getList("history");
                List<ACAQI> aqis = new ArrayList<>();
                for (ACObject acObject : list) {
                    int aqi = acObject.getInt("aqi");
                    int min = acObject.getInt("min");
                    int max = acObject.getInt("max");
                    String time = acObject.getString("timestamp");
                    ACAQI data = new ACAQI(aqi, min, max, time);
                    aqis.add(data);
                }
                callback.success(aqis);
            }
        });
    }

    /**
     * Newest weather reading: temperatures are read as doubles and humidity as ints.
     */
    @Override
    public void getLatestWeather(String city, final PayloadCallback<ACWeather> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLatestWeatherData");
        req.put("area", city);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                String time = response.getString("timestamp");
                double temper = response.getDouble("temperature");
                double minTemper = response.getDouble("minTemperature");
                double maxTemper = response.getDouble("maxTemperature");
                int humidity = response.getInt("humidity");
                int minHumidity = response.getInt("minHumidity");
                int maxHumidity = response.getInt("maxHumidity");
                // ACWeather takes the timestamp first, then current, minimum and maximum
                // temperature, then current, minimum and maximum humidity.
                callback.success(new ACWeather(time, temper, minTemper, maxTemper, humidity, minHumidity, maxHumidity));
            }
        });
    }

    /**
     * Daily weather history; each "history" entry is read with the same seven keys as the latest
     * reading and kept in server order.
     */
    @Override
    public void getLastDaysWeather(String city, int limit, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastDaysWeatherData");
        req.put("area", city);
        req.put("days", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> list = response.getList("history");
                List<ACWeather> weatherList = new ArrayList<>();
                for (ACObject acObject : list) {
                    String time = acObject.getString("timestamp");
                    double temper = acObject.getDouble("temperature");
                    double minTemper = acObject.getDouble("minTemperature");
                    double maxTemper = acObject.getDouble("maxTemperature");
                    int humidity = acObject.getInt("humidity");
                    int minHumidity = acObject.getInt("minHumidity");
                    int maxHumidity = acObject.getInt("maxHumidity");
                    ACWeather data = new ACWeather(time, temper, minTemper, maxTemper, humidity, minHumidity,
                            maxHumidity);
                    weatherList.add(data);
                }
                callback.success(weatherList);
            }
        });
    }

    /**
     * Hourly weather history, identical to the daily form except that limit goes out under
     * "hours".
     */
    @Override
    public void getLastHoursWeather(String city, int limit, final PayloadCallback<List<ACWeather>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(null);
        req.setName("getLastHoursWeatherData");
        req.put("area", city);
        req.put("hours", limit);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                List<ACObject> list = response.getList("history");
                List<ACWeather> weatherList = new ArrayList<>();
                for (ACObject acObject : list) {
                    String time = acObject.getString("timestamp");
                    double temper = acObject.getDouble("temperature");
                    double minTemper = acObject.getDouble("minTemperature");
                    double maxTemper = acObject.getDouble("maxTemperature");
                    int humidity = acObject.getInt("humidity");
                    int minHumidity = acObject.getInt("minHumidity");
                    int maxHumidity = acObject.getInt("maxHumidity");
                    ACWeather data = new ACWeather(time, temper, minTemper, maxTemper, humidity, minHumidity,
                            maxHumidity);
                    weatherList.add(data);
                }
                callback.success(weatherList);
            }
        });
    }
}
