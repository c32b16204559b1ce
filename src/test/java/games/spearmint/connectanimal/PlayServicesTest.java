package games.spearmint.connectanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.LeaderboardsClient;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    private ActivityController<PlatformActivity> controller;
    private PlatformActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(PlatformActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void startSession(int session) {
        JNIHelper.loadAds(session, true);
        // Five seconds of looper time lets the SDK start-up callbacks run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // sdk_initialize_success has come: Firebase is started.
        assertNotNull(FirebaseManager.getInstance());
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void firstSessionStartsNoPlayGames() {
        startSession(1);
        JNIHelper.showLeaderboard();
        JNIHelper.updateHighScore(120);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // In session 1, neither the leaderboard screen nor a score submission reaches Play Games.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), logs("LeaderboardsClient"));
    }

    @Test
    public void leaderboardShownAndScoreSubmittedFromSecondSession() {
        startSession(2);
        String id = activity.getString(R.string.leaderboard_total_stars);
        // The first call checks sign-in, the second uses the cached answer.
        JNIHelper.showLeaderboard();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JNIHelper.showLeaderboard();
        JNIHelper.updateHighScore(120);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Both showLeaderboard calls must have started the leaderboard screen with request code
        // 5001 and the total-stars leaderboard id.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(5001, shown.requestCode);
            assertEquals(id, shown.intent.getStringExtra(LeaderboardsClient.EXTRA_ID));
        }
        // Sign-in is checked only once, so the second call must have used the cached answer.
        assertEquals(List.of("isAuthenticated"), logs("GamesSignInClient"));
        assertTrue(logs("LeaderboardsClient").contains("submitScoreImmediate " + id + " 120 best 120"));
    }

    @Test
    public void newRateAppTracksSuccessfulReview() {
        startSession(1);
        JNIHelper.newRateApp();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A completed review flow is tracked as gplay_rate_successful.
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(msg -> msg.contains("gplay_rate_successful")));
    }
}
