/*
 * Writes SDK messages to Android's debug log under the caller's tag.
 */
package com.rensara.utils;

import android.util.Log;

public class EGUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
