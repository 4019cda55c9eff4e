/*
 * Stand-in for Google Play Billing 2.x (billing is not rebuilt here, and 2.x is not served): only
 * the members that GGPay calls. BillingClient says how it answers.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
