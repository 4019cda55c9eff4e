/*
 * Stand-in for the AppsFlyer library's core (an ad attribution service, not rebuilt here): only
 * the members that AppsFlyerLibCore$9 uses. Values are kept in this stand-in's own preferences.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLibCore {
    public static final String PREFERENCES = "appsflyer-data";

    /** The conversion listener that the app registered, or null. */
    static AppsFlyerConversionListener г;

    static void access$5000(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static void access$5100(Map<String, String> attributionData) {
        if (г != null) {
            г.onAppOpenAttribution(attributionData);
        }
    }
}
