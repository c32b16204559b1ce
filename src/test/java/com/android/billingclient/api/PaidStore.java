package com.android.billingclient.api;

// Test-only switch of the Play Billing stand-in: paid, purchase flows complete.
public class PaidStore {
    public static void set(boolean paid) {
        BillingClient.paid = paid;
    }
}
