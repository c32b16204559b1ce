// Stand-in for Play Billing (not served): a listed product, also standing for its one offer and pricing phase.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    final QueryProductDetailsParams.Product product;
    private final String price;

    ProductDetails(QueryProductDetailsParams.Product product, String price) { this.product = product; this.price = price; }

    public String getProductId() { return product.id; }
    public ProductDetails getOneTimePurchaseOfferDetails() { return product.type.equals(BillingClient.ProductType.INAPP) ? this : null; }
    public List<ProductDetails> getSubscriptionOfferDetails() { return product.type.equals(BillingClient.ProductType.SUBS) ? List.of(this) : null; }
    public String getFormattedPrice() { return price; }
    /**
     * Offer token is the product id here; Play Billing gives each offer its own token.
     */
    public String getOfferToken() { return product.id; }
    public ProductDetails getPricingPhases() { return this; }
    public List<ProductDetails> getPricingPhaseList() { return List.of(this); }
}
