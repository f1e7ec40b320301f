/*
 * Client for the "zc-ranking" service. Every method first checks login, then builds an ACMsg named
 * after the server operation with ACMsg.getACMsg(null) and sends it through the inherited sendReq.
 * set and inc send the same fields and differ only in operation name. get, ranks and scan turn
 * each reply entry into an ACRankingValue, while totalCount and rangeCount return an
 * ACRankingCount. Results and errors reach the caller only through the callback.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACRankingCount;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACRankingValue;

import java.util.ArrayList;
import java.util.List;

public class ACRankingManager extends ACBaseManager implements ACRankingMgr {

    public ACRankingManager() {
        super("zc-ranking", 1, false);
    }

    @Override
    public void set(String rankingKey, long timestamp, double value, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // A null path is passed for every ranking request, unlike the OTA calls, which take a
        // caller-supplied path.
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("userInsert");
        sendMsg.put("name", rankingKey);
        sendMsg.put("value", value);
        sendMsg.put("timestamp", timestamp);
        sendReq(sendMsg, callback);
    }

    @Override
    public void inc(String rankingKey, long timestamp, double value, VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        // Same fields as set; only the operation name "userInc" differs from "userInsert".
        sendMsg.setName("userInc");
        sendMsg.put("name", rankingKey);
        sendMsg.put("value", value);
        sendMsg.put("timestamp", timestamp);
        sendReq(sendMsg, callback);
    }

    @Override
    public void get(String rankingKey, String interval, long timestamp,
                         final String order, final PayloadCallback<ACRankingValue> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("userGet");
        sendMsg.put("name", rankingKey);
        sendMsg.put("timestamp", timestamp);
        sendMsg.put("interval", interval);
        sendMsg.put("order", order);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long time = resp.getLong("timestamp");
                // uid is read as an int and widened to long, while timestamp and place are read
                // with getLong.
                long uid = resp.getInt("uid");
                double value = resp.getDouble("value");
                long place = resp.getLong("place");
                ACObject userProfile = resp.getACObject("profile");
                ACRankingValue rankingValue = new ACRankingValue(uid, value, place, time, userProfile);
                callback.success(rankingValue);
            }
        });
    }

    @Override
    public void ranks(String rankingKey, String interval, long timestamp, long offset,
                           String order, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("userRanks");
        sendMsg.put("name", rankingKey);
        sendMsg.put("timestamp", timestamp);
        sendMsg.put("interval", interval);
        sendMsg.put("order", order);
        // The offset parameter travels under the key "count".
        sendMsg.put("count", offset);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                @SuppressWarnings("unchecked")
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> rankingValues = new ArrayList<>();
                if (objects != null) {
                    for (ACObject rankingMember : objects) {
                        long time = rankingMember.getLong("timestamp");
                        long uid = rankingMember.getInt("uid");
                        double value = rankingMember.getDouble("value");
                        long place = rankingMember.getLong("place");
                        ACObject userProfile = rankingMember.getACObject("profile");

                        rankingValues.add(new ACRankingValue(uid, value, place, time, userProfile));
                    }
                }
                callback.success(rankingValues);
            }
        });
    }

    @Override
    public void totalCount(String rankingKey, String interval, long timestamp,
                                final PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("totalCount");
        sendMsg.put("timestamp", timestamp);
        sendMsg.put("name", rankingKey);
        sendMsg.put("interval", interval);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // This local shadows the timestamp parameter, so ACRankingCount gets the server's
                // timestamp read as an int. get and ranks instead read timestamp with getLong.
                long timestamp = resp.getInt("timestamp");
                int count = resp.getInt("count");
                callback.success(new ACRankingCount(timestamp, count));
            }
        });
    }

    @Override
    public void rangeCount(String rankingKey, String interval, long timestamp, double down,
                                double up, final PayloadCallback<ACRankingCount> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("rangeCount");
        sendMsg.put("name", rankingKey);
        sendMsg.put("timestamp", timestamp);
        sendMsg.put("interval", interval);
        // The down and up bounds are sent as doubles under "start" and "end".
        sendMsg.put("start", down);
        sendMsg.put("end", up);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long timestamp = resp.getInt("timestamp");
                int count = resp.getInt("count");
                callback.success(new ACRankingCount(timestamp, count));
            }
        });
    }

    @Override
    public void scan(String rankingKey, String interval, long timestamp, long low,
                          long up, String ordering, final PayloadCallback<List<ACRankingValue>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        final ACMsg sendMsg = ACMsg.getACMsg(null);
        sendMsg.setName("userScan");
        sendMsg.put("name", rankingKey);
        sendMsg.put("timestamp", timestamp);
        sendMsg.put("interval", interval);
        sendMsg.put("order", ordering);
        // scan sends whole-number long bounds under "start" and "end", where rangeCount sends
        // doubles. Its ordering travels under "order".
        sendMsg.put("start", low);
        sendMsg.put("end", up);
        sendReq(sendMsg, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                @SuppressWarnings("unchecked")
                List<ACObject> objects = (List<ACObject>) resp.get("objects");
                List<ACRankingValue> rankingValues = new ArrayList<>();
                if (objects != null) {
                    for (ACObject rankingValue : objects) {
                        long time = rankingValue.getLong("timestamp");
                        long uid = rankingValue.getInt("uid");
                        double value = rankingValue.getDouble("value");
                        long place = rankingValue.getLong("place");
                        ACObject userProfile = rankingValue.getACObject("profile");

                        rankingValues.add(new ACRankingValue(uid, value, place, time, userProfile));
                    }
                }
                callback.success(rankingValues);
            }
        });
    }
}
