package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing, which cannot be reached here (see BillingClient).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
