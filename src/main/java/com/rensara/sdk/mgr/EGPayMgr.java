/*
 * Routes a purchase request either to point-based payment or to Google billing. preparePay
 * validates the order map and reports a failure through the caller's callback. checkWhichPay picks
 * a payment path from the stored third-party-pay switch and a role-level threshold. Both store the
 * order map and callback on the shared singleton, so checkPayGpOrEGPoint and notifyPayFinalResult
 * read whatever order was set most recently.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.Map;

public class EGPayMgr {

    private static final String TAG = "EGPayMgr";

    /**
     * 第三方充值类型 1:google, 4:onestore   (渠道)
     */
    public static final String PAY_EGPOINT_TYPE = "110";
    public static final String PAY_ONESTORE_TYPE = "4";
    public static final String PAY_GOOGLE_TYPE = "1";

    /**
     * 第三方付费开关   (充值的时候决策)
     */

    public static final String THIRDPAY_EG_ONLY = "only";
    public static final String THIRDPAY_GP_NO = "no";
    public static final String THIRDPAY_ALL_YES = "yes";

    public Activity mActivity;

    public Map<String, String> mPayInfo;

    public EGSDK.PayCallback mPayCallback;

    public Purchase mPurchase;

    private static EGPayMgr mInstance;

    /**
     * Created on the first call; every later call returns the same instance, so its fields carry
     * order state from one call to the next.
     */
    public static EGPayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGPayMgr();
        }
        return mInstance;
    }

    /**
     * 支付预备，检查订单参数
     */
    public int preparePay(final Map<String, String> payInfo, EGSDK.PayCallback payCb) {
        mPayInfo = payInfo;
        mPayCallback = payCb;
        // Returns 0 when all fields are present and 2 when any is missing; the callback fires here
        // only on failure, and success is left to the caller.
        int code = checkAndEnsurePayInfo(payInfo);
        if (code != 0) {
            notifyPayFinalResult(code);
        }
        return code;
    }

    /**
     * 检查订单信息，参数齐全返回 0，否则返回 2
     */
    private int checkAndEnsurePayInfo(Map<String, String> payInfo){
        String egGoodsId = payInfo.get("goods_id");
        String goodsName = payInfo.get("goods_name");
        String roleId = payInfo.get("role_id");
        String serverId = payInfo.get("server_id");
        String description = payInfo.get("pay_description");
        // For example, a map without pay_description returns 2. The fields role_level and
        // goods_type are not checked here.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(serverId) ||
                TextUtils.isEmpty(roleId) || TextUtils.isEmpty(goodsName)
                || TextUtils.isEmpty(egGoodsId)) {
            return 2;
        } else {
            return 0;
        }
    }


    /**
     * 通知充值最终结果
     */
    public void notifyPayFinalResult(int payRes){
        EGUtil.log(TAG, "notifyPayFinalResult:" + payRes);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(payRes);
        }
    }


    /**
     * 检查合法性，选择支付方式
     */
    public void checkWhichPay(Map<String, String> payInfo, EGSDK.PayCallback payCb) {
        mPayInfo = payInfo;
        mPayCallback = payCb;

        checkPayGpOrEGPoint();
    }

    /**
     * 检查现在是EG支付还是Google支付
     */
    private void checkPayGpOrEGPoint() {
        Activity curAct = EGSDKImpl.getInstance().getContext();

        String thirdPayCfg = EGPreference.getCfgThirdPay(curAct); // 三个类型

        String rolelevelstr = EGPreference.getCfgParams(curAct, "rolelevel", "0");
        // A non-numeric rolelevel value makes Integer.valueOf throw a NumberFormatException.
        int roleLevel = Integer.valueOf(rolelevelstr);

        String inputRoleLevel_str = EGPayMgr.getInstance().mPayInfo.get("role_level");
        // A missing or non-numeric role_level also throws a NumberFormatException here, because
        // the earlier validation never looks at this key.
        int inputRoleLevel = Integer.valueOf(inputRoleLevel_str);

        // The comparison is strict: with a configured level of 30, an input of 31 shows the
        // chooser, while an input of 30 goes straight to Google.
        boolean needShowDialog = inputRoleLevel > roleLevel;

        // Subscriptions always go to Google, whatever the third-party switch says; a missing
        // goods_type is not a subscription.
        if ("subs".equals(getInstance().mPayInfo.get("goods_type"))) {
            payGoogle();
        }else {
            switch (thirdPayCfg) {
                case THIRDPAY_EG_ONLY:
                    payEGPoint(THIRDPAY_EG_ONLY);
                    break;
                case THIRDPAY_ALL_YES:
                    if(needShowDialog) {
                        EGSDKMgr.getInstance().showChoosePayway();
                    } else {
                        payGoogle();
                    }
                    break;
                case THIRDPAY_GP_NO:
                // The "no" value and any unrecognised value both fall back to Google payment.
                default:
                    payGoogle();
                    break;
            }
        }

    }

    /**
     *  EG点数充值
     */
    private void payEGPoint(String onlyEG) {
        EGPointPay.payEGPoint(onlyEG);
    }

    public void payGoogle(){
        // Google支付
        Activity context = EGSDKImpl.getInstance().getContext();
        GGPay.getInstance().payGoogleGetOrder(context);
    }

    public static class Purchase {
        public String mOrderId;
        public String mPID;
        public String mPName;
        /**
         * Starts at 2, the same value preparePay reports for a failed check, until a result sets
         * it.
         */
        public int code = 2;

        public String mEGGoodsId;


        /**
         * Resets every field except mEGGoodsId, which keeps its previous value.
         */
        public void clear(){
            this.mOrderId = null;
            this.mPID = null;
            this.mPName = null;
            this.code = 2;
        }

    }
    /**
     * Receives the result code together with the Purchase it belongs to.
     */
    public interface PurchaseCallback {
        public void onPurchaseResult(int code, Purchase order);
    }
}
