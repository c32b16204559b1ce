// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class ConsumeParams {
    String token;

    /**
     * Builder is the params itself.
     */
    public static ConsumeParams newBuilder() { return new ConsumeParams(); }
    public ConsumeParams setPurchaseToken(String purchaseToken) { token = purchaseToken; return this; }
    public ConsumeParams build() { return this; }
}
