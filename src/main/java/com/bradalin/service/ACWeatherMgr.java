/*
 * Declares asynchronous lookups, by key, of ACWeather, ACAQI and ACPM25 records. No method returns
 * a value; each hands its result to the given PayloadCallback, either the latest single record or
 * a list spanning the last given number of hours or days.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;

import java.util.List;

public interface ACWeatherMgr {

    void getLatestWeather(String key, PayloadCallback<ACWeather> callback);

    void getLatestAqi(String key, PayloadCallback<ACAQI> callback);

    void getLatestPM25(String key, PayloadCallback<ACPM25> callback);

    void getLastHoursWeather(String key, int hours, PayloadCallback<List<ACWeather>> callback);

    void getLastDaysWeather(String key, int days, PayloadCallback<List<ACWeather>> callback);

    void getLastHoursAqi(String key, int hours, PayloadCallback<List<ACAQI>> callback);

    void getLastDaysAqi(String key, int days, PayloadCallback<List<ACAQI>> callback);

    void getLastHoursPM25(String key, int hours, PayloadCallback<List<ACPM25>> callback);

    void getLastDaysPM25(String key, int days, PayloadCallback<List<ACPM25>> callback);
}
