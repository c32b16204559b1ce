/*
 * Adds Google Play Billing to the game activity. onCreate connects the client and, once setup
 * succeeds, loads store details and prices for the products in mIProducts, along with the
 * purchases already owned. startPurchase launches the store flow for one product and remembers it
 * in pendingSku. onPurchasesUpdated records the result and reports it to the engine through answer
 * on the GL thread, and acknowledgePurchase later consumes or acknowledges what the game granted.
 * restorePurchase reruns the owned-purchases query and reports non-consumables again.
 */
package games.spearmint.connectanimal;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.axmol.lib.AxmolEngine;
import org.json.JSONObject;

// Purchases through Google Play Billing; the maps are keyed by product id.
public abstract class BillingActivity extends GameActivity {
    // Adjust event token for purchase revenue.
    private static final String ADJUST_PURCHASE_TOKEN = "YOUR_ADJUST_PURCHASE_TOKEN";
    private static final String[] PRODUCT_TYPES = {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};

    private BillingClient billingClient;
    /**
     * Filled asynchronously after setup; startPurchase answers false for any product not yet here.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private final Map<String, String> prices = new HashMap<>();
    /**
     * Owned purchases by product id, from queries and completed flows; consumed entries are
     * removed.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();
    /**
     * The product of the flow in progress, which onPurchasesUpdated reports on.
     */
    private String pendingSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every flow result comes to onPurchasesUpdated through this listener.
        billingClient = BillingClient.newBuilder(this).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // After any other setup code no query runs, so neither prices nor owned purchases
                // are loaded.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                    queryPurchases(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    private void queryProducts() {
        // The store takes one type per query.
        for (String type : PRODUCT_TYPES) {
            List<QueryProductDetailsParams.Product> list = new ArrayList<>();
            for (IProduct product : mIProducts) {
                // Only products of this query's type go into the list, by sku.
                if (product.type.equals(type)) {
                    list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.sku).setProductType(type).build());
                }
            }
            // Each type's answer arrives on its own and fills the shared maps.
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, detailsList) -> {
                for (ProductDetails details : detailsList) {
                    productDetails.put(details.getProductId(), details);
                    // A subscription's price is its first offer's first phase.
                    prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails() != null
                            ? details.getOneTimePurchaseOfferDetails().getFormattedPrice()
                            : details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                }
            });
        }
    }

    private void queryPurchases(boolean restore) {
        for (String type : PRODUCT_TYPES) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, list) -> {
                for (Purchase purchase : list) {
                    // A purchase can cover several ids, and each id maps to the same Purchase.
                    for (String id : purchase.getProducts()) {
                        purchases.put(id, purchase);
                        IProduct product = getIProduct(id);
                        // Consumables were granted when bought.
                        if (restore && product != null && !product.consumable) {
                            // Owned non-consumables are reported to the engine again only when
                            // restoring.
                            answer(product.sku, true);
                        }
                    }
                }
            });
        }
    }

    private void answer(String sku, boolean purchased) {
        // The result goes to the engine on its GL thread, not on the billing callback's thread.
        AxmolEngine.runOnGLThread(() -> JNIHelper.handlePurchase(sku, purchased));
    }

    @Override
    public void startPurchase(String itemId) {
        IProduct product = getIProduct(itemId);
        // itemId is looked up as an IProduct, and its sku is the store key.
        ProductDetails details = product != null ? productDetails.get(product.sku) : null;
        // Unknown, or not listed by the store.
        if (details == null) {
            answer(itemId, false);
            return;
        }

        run(() -> {
            pendingSku = product.sku;
            var params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
            // A subscription is bought through its first offer.
            if (details.getSubscriptionOfferDetails() != null) {
                params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(params.build())).build());
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // A cancel, an error or a null list each report false for pendingSku.
        boolean purchased = result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null;
        if (purchased) {
            // A flow buys one product.
            purchases.put(pendingSku, list.get(0));
            // Revenue is tracked at the product's listed price, in USD.
            AdjustManager.trackRevenueEvent(ADJUST_PURCHASE_TOKEN, getIProduct(pendingSku).price, "USD");
        }
        answer(pendingSku, purchased);
    }

    @Override
    public void acknowledgePurchase(String title, String sku, boolean consumable) {
        // Only purchases this class has seen can be settled; others are ignored.
        Purchase purchase = purchases.get(sku);
        if (purchase == null) {
            return;
        }
        if (consumable) {
            // Removed before consuming, so the map no longer counts it as owned.
            purchases.remove(sku);
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> { });
        } else if (!purchase.isAcknowledged()) {
            // Non-consumables that are already acknowledged need nothing more.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
        }
    }

    @Override
    public void restorePurchase() {
        queryPurchases(true);
    }

    @Override
    public String getLocalizedPrice() {
        // A JSON object of formatted store prices keyed by product id; it is an empty object
        // before the details arrive.
        return new JSONObject(prices).toString();
    }

    @Override
    public boolean isGPlayPassSubscriber() {
        for (IProduct product : mIProducts) {
            // True when any subscription product has an owned purchase recorded, which needs a
            // query or a completed flow first.
            if (product.type.equals(BillingClient.ProductType.SUBS) && purchases.containsKey(product.sku)) {
                return true;
            }
        }
        return false;
    }
}
