package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing, which cannot be reached here (see BillingClient).
 */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
