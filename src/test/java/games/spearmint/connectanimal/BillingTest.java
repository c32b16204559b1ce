package games.spearmint.connectanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidStore;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private ActivityController<PlatformActivity> controller;

    @Before
    public void setUp() throws Exception {
        System.clearProperty("engine.handlePurchase");
        System.clearProperty("engine.calls");
        // The store lists all products but coins_big, at its own prices.
        File products = File.createTempFile("products", ".json");
        products.deleteOnExit();
        Files.writeString(products.toPath(), "[{\"id\":\"coins_small\",\"type\":\"inapp\",\"price\":\"0,89 EUR\"},"
                + "{\"id\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"2,79 EUR\"},"
                + "{\"id\":\"vip_monthly\",\"type\":\"subs\",\"price\":\"3,69 EUR\"}]");
        // Must be set before the activity is built, because products are queried while it starts.
        System.setProperty("billing.products", products.getPath());
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        // Lets the asynchronous product queries finish before any test runs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        controller.destroy();
        // PaidStore holds static state, so it is reset to unpaid for the next test.
        PaidStore.set(false);
        System.clearProperty("billing.products");
    }

    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    private static String purchases() {
        // In multiline mode, removes every line that does not start with handlePurchase. For
        // example, "handlePurchase(gems false)\nx\n" becomes "handlePurchase(gems false)\n".
        return System.getProperty("engine.calls", "").replaceAll("(?m)^(?!handlePurchase).*\n", "");
    }

    // Buys sku in the paid store and returns the purchase token.
    private static String buy(String sku) {
        JNIHelper.startPurchase(sku);
        ShadowLooper.idleMainLooper();
        assertEquals(sku + " true", System.getProperty("engine.handlePurchase"));
        String log = logs("BillingClient");
        // "launchBillingFlow [" has 19 characters and "] purchased " has 12, so adding
        // sku.length() + 31 lands on the token. For coins_small the offset is 11 + 31 = 42.
        String tail = log.substring(log.lastIndexOf("launchBillingFlow [" + sku + "] purchased ") + sku.length() + 31);
        return tail.substring(0, tail.indexOf('\n'));
    }

    @Test
    public void storePricesAndUnpaidPurchaseIsCancelled() throws Exception {
        JSONObject prices = new JSONObject(JNIHelper.getLocalPrice());
        // Only the three listed products are priced. coins_big is absent from the store list.
        assertEquals(3, prices.length());
        assertEquals("0,89 EUR", prices.getString("coins_small"));
        assertEquals("3,69 EUR", prices.getString("vip_monthly"));

        JNIHelper.startPurchase("coins_small");
        ShadowLooper.idleMainLooper();
        // An unpaid store cancels the flow, and the engine is told false.
        assertEquals("coins_small false", System.getProperty("engine.handlePurchase"));
        assertTrue(logs("BillingClient").contains("launchBillingFlow [coins_small] canceled"));
        assertFalse(JNIHelper.isGPlayPassSubscriber());
    }

    @Test
    public void unknownOrUnlistedSkuAnswersFalseEvenWhenPaid() {
        PaidStore.set(true);
        // gems is unknown and coins_big is not in the store list. Both are answered false without
        // a billing flow being launched.
        JNIHelper.startPurchase("gems");
        JNIHelper.startPurchase("coins_big");
        // Nothing held: nothing to consume.
        JNIHelper.acknowledgePurchase("Big Coin Pack", "coins_big", true);
        ShadowLooper.idleMainLooper();
        assertEquals("handlePurchase(gems false)\nhandlePurchase(coins_big false)\n", purchases());
        assertFalse(logs("BillingClient").contains("launchBillingFlow"));
        assertFalse(logs("BillingClient").contains("consumeAsync"));
        assertFalse(logs("Adjust").contains("YOUR_ADJUST_PURCHASE_TOKEN"));
    }

    @Test
    public void paidPurchaseTracksRevenueThenConsumesOrAcknowledges() {
        PaidStore.set(true);
        String coins = buy("coins_small");
        ShadowLooper.idleMainLooper();
        // The revenue given to Adjust is 0.99 USD, not the store's listed price of 0,89 EUR.
        assertTrue(logs("Adjust").contains("trackEvent YOUR_ADJUST_PURCHASE_TOKEN partner={} callback={} revenue=0.99 USD\n"));
        String ads = buy("remove_ads");

        // true makes a purchase consumable, so it is consumed. false makes it acknowledged
        // instead.
        JNIHelper.acknowledgePurchase("Small Coin Pack", "coins_small", true);
        JNIHelper.acknowledgePurchase("Remove Ads", "remove_ads", false);
        ShadowLooper.idleMainLooper();
        // Acknowledged already: not asked again.
        JNIHelper.acknowledgePurchase("Remove Ads", "remove_ads", false);
        String billing = logs("BillingClient");
        assertTrue(billing.contains("consumeAsync " + coins + "\n"));
        assertTrue(billing.contains("acknowledgePurchase " + ads + "\n"));
        // A limit of -1 keeps trailing empty pieces, so the number of pieces minus 1 equals the
        // number of occurrences, which must be exactly 1.
        assertEquals(1, billing.split("acknowledgePurchase ", -1).length - 1);
        assertFalse(billing.contains("consumeAsync " + ads));
    }

    @Test
    public void restoreReportsHeldLastingItemsAndSubscriptionMakesSubscriber() {
        PaidStore.set(true);
        buy("coins_small");
        buy("remove_ads");
        assertFalse(JNIHelper.isGPlayPassSubscriber());
        buy("vip_monthly");
        assertTrue(JNIHelper.isGPlayPassSubscriber());

        System.clearProperty("engine.calls");
        JNIHelper.restorePurchase();
        ShadowLooper.idleMainLooper();
        // Restore reports the lasting item and the subscription but not the coin pack, so
        // consumables are not restored.
        assertEquals("handlePurchase(remove_ads true)\nhandlePurchase(vip_monthly true)\n", purchases());
    }
}
