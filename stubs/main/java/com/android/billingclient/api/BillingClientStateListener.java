package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing, which cannot be reached here (see BillingClient).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
