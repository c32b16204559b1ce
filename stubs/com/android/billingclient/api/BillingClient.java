// Stand-in for Play Billing's BillingClient (not served): sells the billing.products file's products; lambda listeners are java.util.function types.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; }
    public @interface ProductType { String INAPP = "inapp"; String SUBS = "subs"; }

    // Set only by test code; unpaid, every purchase flow ends cancelled.
    static boolean paid;
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private BiConsumer<BillingResult, List<Purchase>> listener;
    // Held until consumed; a new client holds none.
    private final List<Purchase> owned = new ArrayList<>();

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }
    public BillingClient setListener(BiConsumer<BillingResult, List<Purchase>> l) { listener = l; return this; }
    public BillingClient enablePendingPurchases() { return this; }
    public BillingClient build() { return this; }

    private static void answer(String call, Runnable answer) {
        Log.i("BillingClient", call);
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener l) { answer("startConnection", () -> l.onBillingSetupFinished(OK)); }
    public void endConnection() { Log.i("BillingClient", "endConnection"); }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, BiConsumer<BillingResult, List<ProductDetails>> l) {
        List<ProductDetails> found = new ArrayList<>();
        String file = System.getProperty("billing.products");
        try {
            // A missing or malformed products file throws here, where Play Billing reports errors
            // to the listener with a response code.
            JSONArray listed = new JSONArray(file == null ? "[]" : Files.readString(Path.of(file)));
            for (int i = 0; i < listed.length(); i++) {
                JSONObject o = listed.getJSONObject(i);
                for (QueryProductDetailsParams.Product p : params.products) {
                    if (p.id.equals(o.get("id")) && p.type.equals(o.get("type"))) found.add(new ProductDetails(p, o.getString("price")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        answer("queryProductDetailsAsync " + found.size(), () -> l.accept(OK, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns OK without any purchase screen and buys only the first listed product, whereas
        // Play Billing shows its own purchase UI.
        Purchase purchase = new Purchase(params.products.get(0).details, "t" + System.nanoTime());
        boolean ok = paid && owned.add(purchase);
        answer("launchBillingFlow " + purchase.getProducts() + (ok ? " purchased " + purchase.token : " canceled"),
                () -> listener.accept(ok ? OK : new BillingResult(BillingResponseCode.USER_CANCELED), ok ? List.of(purchase) : null));
        return OK;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, BiConsumer<BillingResult, List<Purchase>> l) {
        List<Purchase> found = new ArrayList<>(owned);
        found.removeIf(p -> !p.details.product.type.equals(params.type));
        answer("queryPurchasesAsync " + params.type, () -> l.accept(OK, found));
    }

    public void consumeAsync(ConsumeParams params, BiConsumer<BillingResult, String> l) {
        // Answers OK even for a token that matches no owned purchase, where Play Billing reports
        // an error.
        owned.removeIf(p -> p.token.equals(params.token));
        answer("consumeAsync " + params.token, () -> l.accept(OK, params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, Consumer<BillingResult> l) {
        owned.forEach(p -> p.acknowledged |= p.token.equals(params.token));
        answer("acknowledgePurchase " + params.token, () -> l.accept(OK));
    }
}
