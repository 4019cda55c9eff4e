/*
 * Stand-in for Google Play Billing 2.x (billing is not rebuilt here, and 2.x is not served): only
 * the members that GGPay calls. BillingClient says how it answers.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
