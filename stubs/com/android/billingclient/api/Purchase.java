// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final ProductDetails details;
    final String token;
    boolean acknowledged;

    Purchase(ProductDetails details, String token) { this.details = details; this.token = token; }

    public List<String> getProducts() { return List.of(details.product.id); }
    public String getPurchaseToken() { return token; }
    public boolean isAcknowledged() { return acknowledged; }
}
