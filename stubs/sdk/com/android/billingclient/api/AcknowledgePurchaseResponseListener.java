package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing, which no registry here serves (see BillingClient).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
