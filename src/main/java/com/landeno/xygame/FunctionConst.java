/*
 * Holds a channel id read once from the app's manifest meta-data and shared by every caller, and
 * reports the current network type as a small number.
 */
package com.landeno.xygame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class FunctionConst {

    private static FunctionConst mInstance;

    /**
     * The channel id, from the manifest's meta-data XYChannelId.
     */
    public String XYChannelId;

    public static FunctionConst getInstance(Context context) {
        // The first call reads the manifest; later calls return the same instance without reading
        // it again.
        if (mInstance == null) {
            mInstance = new FunctionConst();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A missing key gives the text "null" here, not a null field, because
                // String.valueOf turns a null object into that text.
                mInstance.XYChannelId = String.valueOf(info.metaData.get("XYChannelId"));
            } catch (PackageManager.NameNotFoundException e) {
                // The instance is still kept, with XYChannelId left null, so later calls don't try
                // again.
                Log.e("jswrapper", "XYChannelId not found", e);
            }
        }
        return mInstance;
    }

    /**
     * 0 when there is no connection, 1 on Wi-Fi, 2 on mobile data.
     */
    public static int getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
