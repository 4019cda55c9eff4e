/*
 * Lets the player pick a payment method in a dialog and sends the choice to the Google Play or
 * EG-points payment. If the player backs out, it reports a cancelled payment. The activity comes
 * from EGSDKImpl, so EGSDK.init must have run first.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.RUtils;

public class EGSDKMgr {

    private static EGSDKMgr mInstance;

    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    /**
     * Lets the player choose Google Play or EG points; backing out reports 1 (cancelled).
     */
    public void showChoosePayway() {
        final Activity activity = EGSDKImpl.getInstance().getContext();
        // The dialog is built on the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] ways = {RUtils.getString(activity, "eg_pay_google"), RUtils.getString(activity, "eg_pay_egpoint")};
                new AlertDialog.Builder(activity)
                        .setTitle(RUtils.getString(activity, "eg_choose_payway"))
                        .setItems(ways, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the Google Play entry, in the order of ways. Any
                                // other index goes to EG points, with the switch set to allow all.
                                if (which == 0) {
                                    EGPayMgr.getInstance().payGoogle();
                                } else {
                                    EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Only backing out reaches here. Picking an item dismisses the
                                // dialog without calling onCancel, so a choice is never also
                                // reported as cancelled.
                                EGPayMgr.getInstance().notifyPayFinalResult(1);
                            }
                        })
                        .show();
            }
        });
    }
}
