// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }
    public QueryProductDetailsParams setProductList(List<Product> list) { products = list; return this; }
    /**
     * Unlike Play Billing, whose build rejects a missing or empty product list, build here checks
     * nothing and returns the builder itself.
     */
    public QueryProductDetailsParams build() { return this; }

    public static class Product {
        String id, type;

        public static Product newBuilder() { return new Product(); }
        public Product setProductId(String productId) { id = productId; return this; }
        public Product setProductType(String productType) { type = productType; return this; }
        public Product build() { return this; }
    }
}
