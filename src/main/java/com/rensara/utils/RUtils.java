package com.rensara.utils;

import android.content.Context;

/**
 * The SDK has no R class of its own: it finds the app's resources by their names.
 */
public class RUtils {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
