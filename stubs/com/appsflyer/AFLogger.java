/*
 * Stand-in for the AppsFlyer library's logger (an ad attribution service, not rebuilt here).
 */
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    public static void afDebugLog(String message) {
        Log.d("AppsFlyer", message);
    }
}
