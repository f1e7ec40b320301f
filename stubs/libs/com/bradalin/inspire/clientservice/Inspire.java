// Stand-in for the maker's event-tracking library (com.bradalin.inspire): it keeps the tracked
// events in memory instead of sending them anywhere.
package com.bradalin.inspire.clientservice;

import android.content.Context;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inspire {
    /**
     * Every tracked event, oldest first: its name and properties.
     */
    public static final List<Map.Entry<String, JSONObject>> EVENTS = new CopyOnWriteArrayList<>();
    private static Inspire instance;

    public static synchronized Inspire getInstance(Context context) {
        if (instance == null) {
            instance = new Inspire();
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, properties));
    }
}
