/*
 * Asynchronous ranking operations keyed by rankingKey. set and inc write a value at a timestamp.
 * get, ranks and scan read ACRankingValue entries, and totalCount and rangeCount read
 * ACRankingCount totals. Interval, order and ordering are plain strings, so this interface fixes
 * no accepted values for them, and every result arrives through a callback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACRankingMgr {

    void set(String rankingKey, long timestamp, double value, VoidCallback callback);

    void inc(String rankingKey, long timestamp, double value, VoidCallback callback);

    void get(String rankingKey, String interval, long timestamp, String order,
             PayloadCallback<ACRankingValue> callback);

    void ranks(String rankingKey, String interval, long timestamp, long offset, String order,
               PayloadCallback<List<ACRankingValue>> callback);

    void totalCount(String rankingKey, String interval, long timestamp, PayloadCallback<ACRankingCount> callback);

    void rangeCount(String rankingKey, String interval, long timestamp, double down, double up,
                    PayloadCallback<ACRankingCount> callback);

    void scan(String rankingKey, String interval, long timestamp, long low, long up, String ordering,
              PayloadCallback<List<ACRankingValue>> callback);
}
