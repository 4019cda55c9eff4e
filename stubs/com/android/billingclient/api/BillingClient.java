/*
 * Stand-in for Google Play Billing 2.x (billing is not rebuilt here, and 2.x is not served): only
 * the members that GGPay calls. It answers unpaid: a purchase flow reports USER_CANCELED, unless a
 * test's own call to setNextFlowResult set what the next flow reports. The purchases bought and
 * not consumed are kept per type in the application's preferences, as the Play Store keeps them
 * for the device; a test's own call to addPurchase adds one. Results reach the listeners on the
 * main thread, as they do from the library.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static int nextFlowCode = BillingResponseCode.USER_CANCELED;
    private static int nextFlowState;

    /**
     * Sets what the next purchase flow reports: its response code and, with OK, the state of the
     * purchase that it makes. Only a test calls this; the flow after the next is unpaid again.
     */
    public static void setNextFlowResult(int responseCode, int purchaseState) {
        nextFlowCode = responseCode;
        nextFlowState = purchaseState;
    }

    /** Adds a purchase to those that the device holds, bought and not consumed. Only a test calls this. */
    public static void addPurchase(Context context, String skuType, Purchase purchase) {
        List<Purchase> purchases = owned(context, skuType);
        purchases.add(purchase);
        save(context, skuType, purchases);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // This stub is always ready and always reports OK. The library, by contrast, binds to the
        // Play Store service and can report a failed setup.
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(ok());
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Always OK here, while the library reports whether the Play Store on the device supports
        // the feature.
        return ok();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            // Makes details for every SKU asked for, whereas the library returns only products
            // that the Play Store knows.
            details.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                skuListener.onSkuDetailsResponse(ok(), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears, unlike the library, which opens
        // Google Play's purchase dialog.
        final int code = nextFlowCode;
        nextFlowCode = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        if (code == BillingResponseCode.OK) {
            SkuDetails sku = params.skuDetails;
            try {
                Purchase purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName())
                        .put("productId", sku.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", nextFlowState)
                        .put("developerPayload", "")
                        .put("acknowledged", false).toString(), "signature-" + UUID.randomUUID());
                addPurchase(context, sku.getType(), purchase);
                bought = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final List<Purchase> purchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code, ""), purchases);
            }
        });
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(owned(context, skuType));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        // Reports OK even when no kept purchase has this token, whereas the library answers with
        // an error. acknowledgePurchase below does the same.
        change(params.purchaseToken, true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(ok(), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        change(params.purchaseToken, false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(ok());
            }
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Removes (consume) or marks acknowledged the purchase with this token. */
    private void change(String purchaseToken, boolean consume) {
        try {
            for (String skuType : new String[]{SkuType.INAPP, SkuType.SUBS}) {
                List<Purchase> kept = new ArrayList<>();
                for (Purchase p : owned(context, skuType)) {
                    if (!p.getPurchaseToken().equals(purchaseToken)) {
                        kept.add(p);
                    } else if (!consume) {
                        String json = new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString();
                        kept.add(new Purchase(json, p.getSignature()));
                    }
                }
                save(context, skuType, kept);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE);
    }

    private static List<Purchase> owned(Context context, String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(store(context).getString(skuType, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject o = stored.getJSONObject(i);
                purchases.add(new Purchase(o.getString("json"), o.getString("signature")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    private static void save(Context context, String skuType, List<Purchase> purchases) {
        JSONArray stored = new JSONArray();
        try {
            for (Purchase p : purchases) {
                stored.put(new JSONObject().put("json", p.getOriginalJson()).put("signature", p.getSignature()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store(context).edit().putString(skuType, stored.toString()).commit();
    }
}
