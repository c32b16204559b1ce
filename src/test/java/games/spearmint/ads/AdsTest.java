/*
 * Robolectric tests that drive the ad stack through JNIHelper calls on a PlatformActivity. They
 * check results by counting log lines from the SDK classes, by reading views from the content
 * layout, and by the engine calls collected in the engine.calls system property. Time is advanced
 * with idle, so delayed reloads, retries and closes happen at exact milliseconds. The properties
 * applovin.cpm and applovin.close_s set a shown ad's CPM and close time, and network switches
 * connectivity.
 */
package games.spearmint.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import games.spearmint.connectanimal.FirebaseManager;
import games.spearmint.connectanimal.GoogleGamesManager;
import games.spearmint.connectanimal.JNIHelper;
import games.spearmint.connectanimal.PlatformActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<PlatformActivity> controller;
    private ConnectivityManager net;
    private NetworkInfo online;

    @Before
    public void setUp() {
        // System properties outlive a test in the same JVM, so each test starts with them cleared.
        System.clearProperty("engine.calls");
        System.clearProperty("applovin.cpm");
        System.clearProperty("applovin.close_s");
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        net = controller.get().getSystemService(ConnectivityManager.class);
        // Kept so that network(true) can restore the original connection.
        online = net.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void network(boolean on) {
        shadowOf(net).setActiveNetworkInfo(on ? online : null);
    }

    private static void start() {
        JNIHelper.loadAds(0, true);
        // Runs the tasks that loadAds posted, without advancing the clock.
        idle(0);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static void showRv() {
        JNIHelper.showRewardedVideo("p", "t");
    }

    private static int rewards() {
        // With limit -1 trailing pieces are kept, so n occurrences give n+1 pieces; "aXbX" split
        // on "X" gives 3 pieces, which counts as 2.
        return System.getProperty("engine.calls", "").split("handleWatchVideoCompleted", -1).length - 1;
    }

    private MaxAdView adView(int index) {
        // The banner and MREC added in setUp are expected at content children 1 and 2.
        return (MaxAdView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(1 + index);
    }

    @Test
    public void loadAdsStartsSdksOnceThenFirebaseAndQueuedEvents() {
        JNIHelper.trackEvent("level_25_completed", null);
        idle(100);
        JNIHelper.loadAds(2, true);
        // The second call must not start the SDK again, as AdsManager.init builds only once.
        JNIHelper.loadAds(2, true);
        idle(0);
        assertEquals(1, logs("AppLovinSdk", "initializeSdk"));
        assertEquals(1, logs("AppLovinSdkSettings", "disable_b2b_ad_unit_ids YOUR_MAX_INTER"));
        assertNotNull(FirebaseManager.getInstance());
        assertNotNull(GoogleGamesManager.getInstance());
        // No attribution event yet after 2.0 s of idle time, and exactly one by 2.3 s.
        idle(1900);
        assertEquals(0, logs("Adjust", "trackEvent ywxt8e"));
        idle(300);
        assertEquals(1, logs("Adjust", "trackEvent ywxt8e"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerAtTopAndMrecShowAndHide() {
        start();
        JNIHelper.showBannerAd();
        idle(0);
        MaxAdView banner = adView(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Under xhdpi, density 2 gives 50 dp as 100 px and 250 dp as 500 px.
        assertEquals(100, JNIHelper.getBannerAdHeight());
        assertEquals(500, JNIHelper.getMrecAdHeight());
        JNIHelper.hideBannerAd();
        // The MREC is adView(1), so showNativeAd is expected to show it.
        JNIHelper.showNativeAd();
        idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, adView(1).getVisibility());
    }

    @Test
    public void interstitialShownTrackedAndReloadedAfterDelay() {
        start();
        JNIHelper.showInterstitialAd();
        // The second call must not show the same ad again.
        JNIHelper.showInterstitialAd();
        idle(200);
        assertEquals(1, logs("MaxInterstitialAd", "showAd"));
        assertEquals(1, logs("Adjust", "trackEvent bkeetm"));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent interstitial_ad_view"));
        // Closed at 30 s, loaded again 30 s later.
        idle(59700);
        assertEquals(1, logs("MaxInterstitialAd", "loadAd"));
        idle(200);
        assertEquals(2, logs("MaxInterstitialAd", "loadAd"));
    }

    @Test
    public void rewardReachesEngineOncePerShowAndFallbackAfter20s() {
        start();
        showRv();
        idle(200);
        assertEquals(1, logs("MaxRewardedAd", "showAd p"));
        assertEquals(1, logs("Adjust", "trackEvent 2fae6g"));
        // The SDK's reward and the close after 20 s both come.
        idle(31000);
        assertEquals(1, rewards());
        showRv();
        idle(31000);
        assertEquals(2, rewards());
        // Closed before the video's end: only the fallback, after 20 s.
        System.setProperty("applovin.close_s", "10");
        showRv();
        idle(11000);
        // At 11 s the ad closed at 10 s and no reward has come yet.
        assertEquals(2, rewards());
        System.setProperty("applovin.close_s", "25");
        showRv();
        idle(25000);
        // A close at 25 s comes after the 20 s fallback, so the reward counts.
        assertEquals(3, rewards());
    }

    @Test
    public void notReadyAlertsOnlyWithoutNetwork() {
        start();
        showRv();
        showRv();
        idle(0);
        // While online, failed shows raise no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        network(false);
        showRv();
        showRv();
        idle(0);
        // The text matches the msg that showRewardedAd puts in rv_not_ready.
        assertEquals("No video is available right now. Please check your internet connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void readinessByEngineTypeMuteAndCountry() {
        start();
        for (int type = 0; type < 4; type++) {
            // Engine types 0 to 3 are AdFormat ordinals, and all four are ready after start.
            assertTrue(JNIHelper.isAdAvailable(type));
        }
        showRv();
        idle(0);
        // Right after a show the rewarded ad is no longer ready.
        assertFalse(JNIHelper.isAdAvailable(3));
        JNIHelper.muteAds(true);
        idle(0);
        assertEquals(1, logs("AppLovinSdkSettings", "setMuted true"));
        assertEquals("FR", JNIHelper.getCountryMAX());
    }

    @Test
    public void impressionsReportRevenueAndEachSecondThePair() {
        System.setProperty("applovin.cpm", "4");
        start();
        JNIHelper.showInterstitialAd();
        idle(0);
        // A CPM of 4 gives a revenue of 0.004 per impression.
        assertEquals(1, logs("Adjust", "revenue=0.004 USD network=AppLovin unit=INTERSTITIAL"));
        assertEquals(1, logs("FirebaseAnalytics", "logEvent ad_impression"));
        assertEquals(0, logs("FirebaseAnalytics", "logEvent fs_ad_view_2x"));
        showRv();
        idle(0);
        // fs_ad_view_2x: the two's revenue.
        assertEquals(1, logs("FirebaseAnalytics", "value=0.008"));
    }

    @Test
    public void ceilingPriceFromHighestRewardedCpm() {
        System.setProperty("applovin.cpm", "2");
        start();
        // Each shown ad's CPM: 2, then 4, then 1.
        for (String cpm : new String[] {"4", "1", "1"}) {
            showRv();
            System.setProperty("applovin.cpm", cpm);
            idle(31000);
        }
        assertEquals(1, logs("MaxRewardedAd", "mCv4b 2.5"));
        assertEquals(2, logs("MaxRewardedAd", "mCv4b 5.0"));
        assertEquals(3, logs("MaxRewardedAd", "mCv4b"));
    }

    @Test
    public void failedLoadsRetryWithBackoffUntilOnline() {
        network(false);
        start();
        long loads = 1;
        // Each retry lands exactly at its delay and not 10 ms before it: 2, 4, 8, 16 and 32 s,
        // then 64 s twice.
        for (int seconds : new int[] {2, 4, 8, 16, 32, 64, 64}) {
            idle(seconds * 1000 - 10);
            assertEquals(loads, logs("MaxRewardedAd", "loadAd"));
            idle(10);
            assertEquals(++loads, logs("MaxRewardedAd", "loadAd"));
        }
        network(true);
        // Back online, the next retry loads and the rewarded ad becomes ready.
        idle(64000);
        assertTrue(JNIHelper.isAdAvailable(3));
    }

    @Test
    public void loadsRunOneAtATimeAndNotInBackground() {
        network(false);
        start();
        idle(29990);
        int from = ShadowLog.getLogs().size();
        // At 30 s all four formats retry.
        idle(10);
        // Each format's APS bid precedes its MAX load, in index order, with the rewarded load
        // last, as executeQueuedAdLoading orders them.
        assertEquals(Arrays.asList("DTBAdRequest", "MaxAdView", "DTBAdRequest", "MaxAdView", "DTBAdRequest",
                "MaxInterstitialAd", "MaxRewardedAd"), ShadowLog.getLogs().stream().skip(from)
                .filter(l -> l.msg.startsWith("loadAd")).map(l -> l.tag).collect(Collectors.toList()));
        controller.pause();
        // While paused no rewarded load starts; on resume one starts at once.
        idle(40000);
        long loads = logs("MaxRewardedAd", "loadAd");
        controller.resume();
        idle(0);
        assertEquals(loads + 1, logs("MaxRewardedAd", "loadAd"));
    }
}
