/*
 * Stand-in for the AppsFlyer library (an ad attribution service, not rebuilt here): each event is
 * logged and kept with its values, so that the start and tests can show what was reported.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The events tracked so far, each "name values". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        Log.d("AppsFlyer", "trackEvent " + event);
        events.add(event);
    }

    public List<String> getEvents() {
        return events;
    }
}
