/*
 * Runs Google Play Billing purchases for the SDK. A pay request first fetches an order id from the
 * SDK server, then connects a BillingClient, looks up the product's SkuDetails and launches the
 * billing flow. Purchases reported by the purchase listener, and owned purchases re-queried in
 * "inapp" or "subs" mode, go to handlePurchase. It picks the server order id (current pay info, a
 * preference cache keyed by the Google order id, or "0") and calls handlePaid. handlePaid verifies
 * with the SDK server on a background thread, then consumes or acknowledges, and the listeners
 * clear the cache and report the final result to EGPayMgr. One shared singleton holds the
 * activity, mode, goods type and last purchase, so each new call overwrites the state of the
 * previous one.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GGPay {
    private static final String TAG = "==GGPay==";
    public static final int RC_REQUEST = 10086;

    private static GGPay mGGPay;

    Map<String, String> mroleMessage;

    /**
     * Holds "inapp", "subs" or "pay" and selects the follow-up once the billing client is ready;
     * handlePurchase uses the current pay info's order id only when this equals "pay".
     */
    private String mIsPay;//判断是哪个支付接口调用

    /**
     * Only checkSubsPurchases invokes this callback: with 2 when the query result or its list is
     * null, and with 0 when a list comes back, even an empty one.
     */
    private EGSDK.GoogleSubsCallback mGoogleSubsCallback;//谷歌钱包订阅接口

    /**
     * Lazily creates the single instance on first call; every caller afterwards shares its billing
     * client, activity, mode and purchase state.
     */
    public static GGPay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GGPay();
        }

        return mGGPay;
    }

    /**
     * The role map is sent to server verification; while it is null, a purchase with neither a
     * current nor a cached order id is skipped entirely.
     */
    public void setRoleMessage(Map<String, String> roleMessage) {
        this.mroleMessage = roleMessage;
    }

    public void setmGoogleSubsCallback(EGSDK.GoogleSubsCallback googleSubsCallback) {
        this.mGoogleSubsCallback = googleSubsCallback;
    }

    private static String base64EncodedPublicKey;
    private String goods_id;
    /**
     * Decides in handlePaid whether a purchase is acknowledged ("subs") or consumed (anything
     * else); the purchase listener does not set it, so it keeps the value checkGoodsIdToGoogle
     * read from the pay info.
     */
    private String goods_type;
    //消耗成功后是否移除缓存的订单号
    private boolean needRemovePerfence = false;
    private List<SkuDetails> skuDetailsList;
    //记录这次购买的purchase
    public Purchase mLastPurchase;
    Activity mActivity;

    /**
     * Throttles taps: a call less than 1000 ms after the previous one is ignored, and beforeTime
     * is updated even on ignored calls. For example, calls at 0, 600 and 1500 ms: the first runs,
     * 600 is ignored, and 1500 is also ignored because 1500 - 600 = 900 ms.
     */
    public void payGoogleGetOrder(Activity context) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - beforeTime >= 1000) {
            //支付mode固定传1
            mActivity = context;

            UiUtil.showLoading(mActivity);
            NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_GOOGLE_TYPE, callback);
        }
        beforeTime = nowTime;
    }

    long beforeTime = 0;

    /**
     * On code 0, stores the server result as "order_id" in EGPayMgr's shared pay info, then starts
     * billing in "pay" mode on the UI thread. Any other code shows the toast mapped to that code;
     * the loading dialog is dismissed in both cases.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult rs) {
            EGUtil.log(TAG, "请求订单返回数据：" + rs.result);
            UiUtil.dissmissLoading(mActivity);
            if (code == 0) {
                EGPayMgr.getInstance().mPayInfo.put("order_id", rs.result);
                Map<String, String> mPayInfo = EGPayMgr.getInstance().mPayInfo;
                Log.d(TAG,"order_id的数据："+mPayInfo.get("order_id"));
                Log.d(TAG,"goods_id的数据："+ mPayInfo.get("goods_id"));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().initializeAndConncection(mActivity,"pay");
                    }
                });
            } else {
                UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
            }
        }
    };

    BillingClient billingClient;
    private boolean mIsSetup = false;
    private boolean mIsDestroyed = false;
    private boolean mIsProcessing = false;

    /**
     * Builds a new client on every call, replacing the previous one. enablePendingPurchases lets
     * pending transactions reach purchasesUpdatedListener, and the listener passed here is the one
     * launchBillingFlow results are delivered to.
     */
    public void initializeAndConncection(Activity activity,String isPay) {
        mActivity = activity;
        mIsPay = isPay;
        UiUtil.showLoading(mActivity);
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();
        if (!billingClient.isReady()) {
            EGUtil.log(TAG, "建立链接");
            billingClient.startConnection(billingClientStateListener);
        } else {
            EGUtil.log(TAG, "已经链接过了");
            switch (mIsPay) {
                case "inapp":
                    checkInappPurchases();
                    break;
                case "subs":
                    checkSubsPurchases();
                    break;
                case "pay":
                    //获取googleSku拉起支付
                    checkGoodsIdToGoogle();
                    break;
            }
        }
    }

    /**
     * The mode saved in mIsPay decides what runs after setup. Setting mIsSetup here is what later
     * lets pay() proceed, and an unknown mode simply returns.
     */
    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            EGUtil.log(TAG, "链接成功Setup finished.");
            UiUtil.dissmissLoading(mActivity);
            mIsSetup = true;
            switch (mIsPay) {
                case "inapp":
                    //刷新已经购买的product list
                    checkInappPurchases();
                    break;
                case "subs":
                    checkSubsPurchases();
                    break;
                case "pay":
                    //获取googleSku拉起支付
                    checkGoodsIdToGoogle();
                    break;
                default:
                    return;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            UiUtil.dissmissLoading(mActivity);
            EGUtil.log(TAG, "Problem setting up In-app Billing: " );
            UiUtil.showGpConnetFail(mActivity);
        }
    };

    /**
     * Re-queries in-app purchases the client still reports as owned, so unconsumed items from
     * earlier sessions are verified and consumed here; nothing happens if the client is not ready.
     */
    public void checkInappPurchases() {
        if (billingClient.isReady()) {

            EGUtil.log(TAG, "链接成功 开始拉取.");
            mActivity.runOnUiThread(new Runnable() {
                public void run() {

                    Purchase.PurchasesResult inappresult = billingClient.
                            queryPurchases(BillingClient.SkuType.INAPP);
                    if (inappresult == null) {
                        Log.i(TAG, "queryPurchases: null purchase result");
                    } else {
                        if (inappresult.getPurchasesList() == null) {
                            Log.i(TAG, "queryPurchases: null purchase list");
                        } else {
                            Log.d(TAG, "没被消耗的物品的长度：" + inappresult.getPurchasesList().size() + "-------" + inappresult.getPurchasesList().toString());
                            for (Purchase p : inappresult.getPurchasesList()) {
                                // Tagging each purchase as "inapp" makes handlePaid consume it
                                // rather than acknowledge it.
                                goods_type = "inapp";
                                handlePurchase(p);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread and reports to the subscription callback before any purchase is
     * handled. Each purchase is tagged "subs", so handlePaid acknowledges it instead of consuming
     * it.
     */
    public void checkSubsPurchases() {
        if (billingClient.isReady()) {
            Purchase.PurchasesResult subsresult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (subsresult == null) {
                Log.i(TAG, "queryPurchases: null subs purchase result");
                if (mGoogleSubsCallback != null) {
                    mGoogleSubsCallback.onGoogleSubsCallback(2);
                }
            } else {
                if (subsresult.getPurchasesList() == null) {
                    Log.i(TAG, "queryPurchases: null subs purchase list");
                    if (mGoogleSubsCallback != null) {
                        mGoogleSubsCallback.onGoogleSubsCallback(2);
                    }
                } else {
                    Log.d(TAG, "没被消耗的订阅的物品的长度：" + subsresult.getPurchasesList().size() + "-------" + subsresult.getPurchasesList().toString());
                    if (mGoogleSubsCallback != null) {
                        mGoogleSubsCallback.onGoogleSubsCallback(0);
                    }
                    for (Purchase p : subsresult.getPurchasesList()) {
                        goods_type = "subs";
                        handlePurchase(p);
                    }
                }
            }
        }
    }

    /**
     * Chooses the server order id in three cases. If the pay info has a non-empty order_id and the
     * mode is "pay", that id is used and also cached under the Google order id. Otherwise the
     * cache is consulted; for example, a purchase with Google order id A restored in "inapp" mode
     * finds A→123 stored by an earlier pay, sends 123 and later removes A. With no cache entry,
     * "0" is sent only when a role map is set.
     */
    public void handlePurchase(Purchase p) {

        EGUtil.log(TAG, "purchases----" + p.toString());
        EGUtil.log(TAG, "purchasesjson----" + p.getOriginalJson());
        EGUtil.log(TAG, "id------" + p.getOrderId());
        EGUtil.log(TAG, "sku------" + p.getSku());
        EGUtil.log(TAG, "DeveloperPayload------" + p.getDeveloperPayload());
        EGUtil.log(TAG, "packagename------" + p.getPackageName());
        EGUtil.log(TAG, "token------" + p.getPurchaseToken());
        EGUtil.log(TAG, "Signature------" + p.getSignature());


        Map<String, String> mPayInfo = EGPayMgr.getInstance().mPayInfo;
        if(mPayInfo!=null){
            EGUtil.log(TAG, "支付结果处理：mPayInfo的数据:---"+mPayInfo.toString());
        }
        if (mPayInfo != null && mPayInfo.containsKey("order_id") &&
                !TextUtils.isEmpty(mPayInfo.get("order_id")) && mIsPay.equals("pay")) {
            String eg_order_id = EGPayMgr.getInstance().mPayInfo.get("order_id");
            // Caching before verification means a purchase interrupted before it is consumed can
            // still be matched to its server order when it is re-queried later.
            EGPreference.saveByPref(mActivity, p.getOrderId(), eg_order_id, "save_order");
            needRemovePerfence = true;
            handlePaid(p, eg_order_id);
        } else {
            String eg_order_id = EGPreference.getStrByPref(mActivity, p.getOrderId(), "", "save_order");
            if (TextUtils.isEmpty(eg_order_id)) {
                //如果没有缓存，则订单号传0
                if(mroleMessage != null) {
                    needRemovePerfence = false;
                    eg_order_id = "0";
                    handlePaid(p, eg_order_id);
                }
            } else {
                needRemovePerfence = true;
                handlePaid(p, eg_order_id);
            }
        }
    }


    /**
     * OK responses hand purchased items to handlePurchase. Pending ones cache their order id so a
     * later re-query can find it once they complete, and an OK with a null or empty list does
     * nothing. Final result codes reported here: 2 when already owned or on any other error, 1
     * when the user cancels.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

            String mes = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(TAG, "支付回调返回数据code--和msg:" + code + "---------" + mes);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    EGUtil.log(TAG, "purchases的长度" + "----" + purchases.size());
                    for (Purchase p : purchases) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //处理交易状态已支付
                            handlePurchase(p);
                        } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            //处理交易状态挂起
                            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_ggpay_is_pending_toast"));
                            Map<String, String> mPayInfo = EGPayMgr.getInstance().mPayInfo;
                            if (mPayInfo != null && mPayInfo.containsKey("order_id")) {
                                String eg_order_id = EGPayMgr.getInstance().mPayInfo.get("order_id");
                                EGPreference.saveByPref(mActivity, p.getOrderId(), eg_order_id, "save_order");
                            }

                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed_own"));//物品已拥有
                EGPayMgr.getInstance().notifyPayFinalResult(2);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                //用户取消支付
                EGPayMgr.getInstance().notifyPayFinalResult(1);
            } else {
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));//失败
                EGPayMgr.getInstance().notifyPayFinalResult(2);

            }

        }
    };

    /**
     * Server verification is a network call, so it runs on a new thread. Only on success is the
     * purchase token consumed or acknowledged; a failed verification reports 2 and leaves the
     * purchase untouched.
     */
    private boolean handlePaid(final Purchase p, final String eg_order_id) {
        if (p == null) {
            return false;
        }

        mIsProcessing = true;
        // Stored before the thread starts so the consume or acknowledge listener can find the
        // cache key for this purchase.
        mLastPurchase = p;//记录这次购买的purchase
        Log.d(TAG, "开始消耗");
        Log.d(TAG, "Acknowledged的值：--" + p.isAcknowledged());
        new Thread(new Runnable() {
            public void run() {
                // Blocks this background thread until the SDK server answers; the billing calls
                // below are then issued from the same thread.
                egServerHandled = NetWorkMgr.getInstance().handleGGPayByServer(p,mroleMessage,eg_order_id,mActivity);
                if (egServerHandled) {

                    EGUtil.log(TAG, "开始消耗-----！");
                    //订阅商品确认，其他商品消耗
                    if ("subs".equals(goods_type)) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(p.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, macknowledgePurchaseResponseListener);
                    } else {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(p.getPurchaseToken())
                                        .setDeveloperPayload(p.getDeveloperPayload())
                                        .build();
                        billingClient.consumeAsync(consumeParams, consumeResponseListener);
                    }
                } else {
                    EGUtil.log(TAG, "我们的验单告诉我们验单失败！");
                    EGPayMgr.getInstance().notifyPayFinalResult(2);

                }
                // Cleared once verification and the billing call have been issued; destroy()
                // checks this flag before ending the connection.
                mIsProcessing = false;
                Log.d(TAG, "开始消耗--------同步后");
            }
        }).start();
        mIsProcessing = false;
        return egServerHandled;
    }

    private boolean egServerHandled;
    /**
     * On OK, removes the cached order id when flagged and reports success (0). On failure it only
     * logs, so the item stays unconsumed and can be handled again by the next checkInappPurchases.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            String mes = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(TAG, "onConsumeResponse返回数据code--和msg:" + code + "---------" + mes);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "---->  Consumption success");
                if (needRemovePerfence) {
                    EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());
                }
                EGPayMgr.getInstance().notifyPayFinalResult(0);

            } else {
                Log.d(TAG, "Consumption fail");
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Mirrors the consume listener for subscriptions: on OK it removes the cache entry when
     * flagged and reports 0; otherwise it only logs.
     */
    AcknowledgePurchaseResponseListener macknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            String mes = billingResult.getDebugMessage();
            int code = billingResult.getResponseCode();
            EGUtil.log(TAG, "onAcknowledgePurchaseResponse返回数据code--和msg:" + code + "---------" + mes);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "---->  AcknowledgePurchaseResponseListener success");
                if (needRemovePerfence) {
                    EGPreference.removeKeyByPref(mActivity, "save_order", mLastPurchase.getOrderId());
                }
                EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else {
                Log.d(TAG, "AcknowledgePurchaseResponseListener fail");
            }
            Log.d(TAG, "End AcknowledgePurchaseResponseListener flow.");
        }
    };

    /***
     * 发送订单到谷歌获取sku详细信息并拉起支付
     */
    public void checkGoodsIdToGoogle() {

        // Queries details for the single goods_id held in the shared pay info, so
        // payGoogleGetOrder's callback must already have filled that map.
        List<String> skuList = new ArrayList<>();
        // Any goods_type other than "subs", a missing one included, is queried as in-app.
        String goods_id = EGPayMgr.getInstance().mPayInfo.get("goods_id");
        goods_type = EGPayMgr.getInstance().mPayInfo.get("goods_type");
        skuList.add(goods_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        //SkuType.SUBS判断支付接口
        if ("subs".equals(goods_type)) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        UiUtil.showLoading(mActivity);
        // The query is asynchronous. On OK the list is stored and pay() is called with the stored
        // order id; any other response code shows a failure toast and reports 2.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        UiUtil.dissmissLoading(mActivity);
                        EGUtil.log(TAG, "获取商品返回码和数据:" + billingResult.getResponseCode() + "--------" + billingResult.getDebugMessage());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            EGUtil.log(TAG, "checkOwnedProducts请求数据长度:" + "----" + skuDetailsList.size());
                            EGUtil.log(TAG, "checkOwnedProducts请求数据:" + "-----" + skuDetailsList.toString());
                            // mGGPay is the singleton, the same object as this when the instance
                            // came from getInstance.
                            mGGPay.skuDetailsList = skuDetailsList;
                            pay(EGPayMgr.getInstance().mPayInfo.get("order_id"));
                        } else {
                            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));//支付失败
                            EGPayMgr.getInstance().notifyPayFinalResult(2);

                        }
                    }
                });
    }

    /**
     * Checks, in order, that setup finished, that SkuDetails exist and that the client is ready. A
     * missing SkuDetails list returns silently, while the other two failures show a toast.
     */
    public void pay(String order_id) {

        if (!mIsSetup) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_no_env"));
            return;
        }

        if (skuDetailsList == null || skuDetailsList.size() < 1) {
            return;
        }

        if (!billingClient.isReady()) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_gp_no_account_tip_message"));
            return;
        }

        try {
            // Together with the earlier size check, this allows exactly one SkuDetails; a response
            // with two or more entries launches nothing.
            if (skuDetailsList != null && skuDetailsList.size() <= 1) {

                //如果skuDetailsList.size唯一.
                SkuDetails skuDetails = skuDetailsList.get(0);
                // Subscriptions need device support, so an unsupported device reports failure (2)
                // before any billing UI opens.
                if (skuDetails.getType().equals(BillingClient.SkuType.SUBS))
                {
                    BillingResult billingResult =
                            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_phone_not_support_subscriptions"));//抱歉，该设备不支持订阅。
                        EGPayMgr.getInstance().notifyPayFinalResult(2);
                        return;
                    }
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                // The returned result only reports whether the flow could start; the purchase
                // outcome arrives later through purchasesUpdatedListener.
                BillingResult paybillingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);

                String mes = paybillingResult.getDebugMessage();
                int code = paybillingResult.getResponseCode();
                EGUtil.log(TAG, "调起支付的网络返回数据code--和msg:" + code + "---------" + mes);
                if (code != BillingClient.BillingResponseCode.OK) {
                    EGPayMgr.getInstance().notifyPayFinalResult(2);

                }
            }
        } catch (Exception e) {

        }
    }

    //        Make sure to dispose of the client when it is no longer needed:
    public void destroy() {
        // While a purchase is being verified the connection is left open, so the consume or
        // acknowledge callbacks still have a live client.
        mIsDestroyed = true;
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }
        billingClient.endConnection();

    }

    /**
     * Always returns false; purchase results reach this class through purchasesUpdatedListener,
     * not through activity results.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
