// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { products = list; return this; }
    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {
        ProductDetails details;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
        public ProductDetailsParams setProductDetails(ProductDetails productDetails) { details = productDetails; return this; }
        /**
         * Drops the offer token, which Play Billing uses to pick a subscription offer.
         */
        public ProductDetailsParams setOfferToken(String offerToken) { return this; }
        public ProductDetailsParams build() { return this; }
    }
}
