package com.megvii.faceid.meglivepro.sdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the events of the current session in memory; getLogs hands them to the detector's delta.
 */
public class EventReporter {

    private static JSONArray events = new JSONArray();

    public static synchronized void clear() {
        events = new JSONArray();
    }

    public static synchronized void report(JSONObject event) {
        events.put(event);
    }

    public static synchronized String getLogs() {
        return events.toString();
    }
}
