/*
 * Pays the current order with EG points. It asks the EG server for an order in the EG-point mode,
 * shows a loading dialog while the request runs, and reports the outcome through EGPayMgr.
 */
package com.rensara.sdk.pay.egpoint;

import android.app.Activity;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGPointPay {

    private static final String TAG = "EGPointPay";

    /**
     * Pays the current order with the account's EG points; thirdPay is the switch that led here.
     */
    public static void payEGPoint(String thirdPay) {
        final Activity activity = EGSDKImpl.getInstance().getContext();
        EGUtil.log(TAG, "payEGPoint, switch: " + thirdPay);
        UiUtil.showLoading(activity);
        NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_EGPOINT_TYPE, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult rs) {
                // This runs on the request's own thread; the UiUtil calls move their work to the
                // UI thread themselves.
                UiUtil.dissmissLoading(activity);
                if (code == 0) {
                    EGPayMgr.getInstance().notifyPayFinalResult(0);
                } else {
                    // Any non-zero code shows its message and ends as failed (2), including -1 for
                    // a request that got no answer.
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    EGPayMgr.getInstance().notifyPayFinalResult(2);
                }
            }
        });
    }
}
