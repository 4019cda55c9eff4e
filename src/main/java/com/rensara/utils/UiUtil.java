/*
 * Keeps at most one loading dialog open at a time in a shared field, and shows short toasts,
 * including the Google Play connection failure message.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Each call may come from any thread: the work runs on the activity's UI thread.
 */
public class UiUtil {

    /**
     * Read and changed only inside UI-thread runnables, so show and dismiss calls take effect in
     * the order they were posted.
     */
    private static ProgressDialog mLoading;

    public static void showLoading(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second showLoading replaces the open dialog instead of stacking a new one, so
                // one dismiss clears it.
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                mLoading = ProgressDialog.show(activity, null, RUtils.getString(activity, "eg_loading"));
            }
        });
    }

    public static void dissmissLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null) {
                    mLoading.dismiss();
                    // Clearing the field makes a repeated dismiss do nothing.
                    mLoading = null;
                }
            }
        });
    }

    public static void showToast(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showGpConnetFail(Activity activity) {
        showToast(activity, RUtils.getString(activity, "eg_gp_connect_fail"));
    }
}
