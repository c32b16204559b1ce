// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String token;

    /**
     * Here the builder is the params object itself.
     */
    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }
    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) { token = purchaseToken; return this; }
    public AcknowledgePurchaseParams build() { return this; }
}
