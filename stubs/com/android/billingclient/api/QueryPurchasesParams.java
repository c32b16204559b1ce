// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String type;

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
    public QueryPurchasesParams setProductType(String productType) { type = productType; return this; }
    /**
     * Unlike Play Billing, build accepts a product type that was never set.
     */
    public QueryPurchasesParams build() { return this; }
}
