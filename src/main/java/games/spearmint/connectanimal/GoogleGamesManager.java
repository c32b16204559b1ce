/*
 * Wraps Play Games sign-in and one leaderboard behind a static singleton that init() creates once.
 * Its constructor builds a main-looper Handler on the UI thread and posts the setup that checks
 * Play services and obtains a sign-in client. showLeaderboard() and updateHighScore() post their
 * work through that handler. Each run checks authentication until it first succeeds, caches that
 * in mSignedIn, then opens the leaderboard or submits the score. The activity is held weakly and
 * re-checked before every use, getInstance() drops the singleton once that activity is gone, and
 * destroy() discards queued work and the instance.
 */
package games.spearmint.connectanimal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

public class GoogleGamesManager {
    protected static GoogleGamesManager s_GoogleGamesManager;

    private Handler handler = null;

    /**
     * Held weakly so the manager does not keep a finished activity alive; getActivity() also
     * treats a destroyed activity as gone.
     */
    private final WeakReference<Activity> activityRef;
    private final GameEventsCallback gameEventsCallback;

    /**
     * Stays null when Play services are missing or the client cannot be created, and every
     * leaderboard call then does nothing.
     */
    private GamesSignInClient mGamesSignInClient = null;
    private boolean mGooglePlayServicesAvailable = false;

    private final static int RC_LEADERBOARD = 5001;

    private int mHighScore = 0;

    /**
     * Only ever set to true, after a successful isAuthenticated() check, so later calls skip the
     * check.
     */
    boolean mSignedIn = false;

    public GoogleGamesManager(final Activity activity, GameEventsCallback gameEventsCallback) {
        activityRef = new WeakReference<>(activity);
        this.gameEventsCallback = gameEventsCallback;

        // The handler exists only after this UI-thread block runs. run() silently drops anything
        // posted before that, and anything posted after destroy.
        activity.runOnUiThread(() -> {
            handler = new Handler(Looper.getMainLooper());

            run(this::init);
        });
    }

    public static GoogleGamesManager getInstance() {
        if (s_GoogleGamesManager != null) {
            // Clearing the stale instance lets a later init() build a fresh one for a new
            // activity, since init() does nothing while an instance exists.
            if (s_GoogleGamesManager.isActivityDestroyed()) {
                GoogleGamesManager.s_GoogleGamesManager = null;
            }
        }

        return s_GoogleGamesManager;
    }

    public static void init(final Activity activity, GameEventsCallback gameEventsCallback) {
        if (GoogleGamesManager.s_GoogleGamesManager == null) {
            GoogleGamesManager.s_GoogleGamesManager = new GoogleGamesManager(activity, gameEventsCallback);
        }
    }

    private Activity getActivity() {
        Activity _activity = activityRef.get();
        if (_activity == null || _activity.isDestroyed()) {
            // Clearing the reference keeps later calls returning null without repeating the
            // isDestroyed() check.
            activityRef.clear();
            return null;
        }
        return _activity;
    }

    public boolean isActivityDestroyed() {
        return getActivity() == null;
    }

    private void run(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public static void destroy() {
        if (s_GoogleGamesManager != null) {
            s_GoogleGamesManager._destroy();
        }
    }

    private void _destroy() {
        if (handler != null) {
            // Removes every queued runnable. Because the handler is then nulled, later run() calls
            // are dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (activityRef != null) {
            activityRef.clear();
        }

        GoogleGamesManager.s_GoogleGamesManager = null;
    }

    private void init() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        PlayGamesSdk.initialize(activity);

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS leaves mGooglePlayServicesAvailable false.
        if (resultCode == ConnectionResult.SUCCESS) {
            mGooglePlayServicesAvailable = true;

            try {
                // A failure here leaves mGamesSignInClient null.
                mGamesSignInClient = PlayGames.getGamesSignInClient(activity);
            } catch (Exception exception) {
            }
        }
    }

    public static void showLeaderboard() {
        if (GoogleGamesManager.s_GoogleGamesManager != null) {
            GoogleGamesManager.s_GoogleGamesManager.run(() -> GoogleGamesManager.s_GoogleGamesManager._showLeaderboard());
        }
    }

    private void _showLeaderboard() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mGooglePlayServicesAvailable && mGamesSignInClient != null) {
            if (mSignedIn) {
                // Fast path when already signed in: fetch the daily view of the total-stars
                // leaderboard and launch it. The activity is fetched again in the callback because
                // it may have been destroyed while the task ran. Exceptions from launching are
                // swallowed.
                PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(activity.getString(R.string.leaderboard_total_stars), LeaderboardVariant.TIME_SPAN_DAILY).addOnSuccessListener(intent -> {
                    final Activity _activity = getActivity();
                    if (_activity == null) {
                        return;
                    }
                    try {
                        _activity.startActivityForResult(intent, RC_LEADERBOARD);
                    } catch (Exception e) {
                    }
                });
            } else {
                // When not yet signed in, a successful authentication check caches mSignedIn and
                // shows the leaderboard. Otherwise signIn() starts the sign-in flow and the
                // leaderboard is not shown, so the caller must request it again.
                mGamesSignInClient
                        .isAuthenticated()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                mSignedIn = true;

                                PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(activity.getString(R.string.leaderboard_total_stars), LeaderboardVariant.TIME_SPAN_DAILY).addOnSuccessListener(intent -> {
                                    final Activity _activity = getActivity();
                                    if (_activity == null) {
                                        return;
                                    }
                                    try {
                                        _activity.startActivityForResult(intent, RC_LEADERBOARD);
                                    } catch (Exception e) {
                                    }
                                });
                            } else {
                                mGamesSignInClient.signIn();
                            }
                        });
            }
        }
    }

    public static void updateHighScore(final int score) {
        if (GoogleGamesManager.s_GoogleGamesManager != null) {
            GoogleGamesManager.s_GoogleGamesManager.run(() -> GoogleGamesManager.s_GoogleGamesManager._updateHighScore(score));
        }
    }

    private void _updateHighScore(final int score) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mGooglePlayServicesAvailable && mGamesSignInClient != null) {
            // mHighScore keeps the largest score seen; for example, 40 then 25 leaves 40. The
            // value submitted is still the argument score.
            if (score > mHighScore) {
                mHighScore = score;
            }

            if (mSignedIn) {
                PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(activity.getString(R.string.leaderboard_total_stars), score).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                    @Override
                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                    }
                });
            } else {
                // Unlike _showLeaderboard(), a failed check here does not start sign-in; the score
                // is simply not submitted.
                mGamesSignInClient
                        .isAuthenticated()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                                mSignedIn = true;
                                PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(activity.getString(R.string.leaderboard_total_stars), score).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                                    @Override
                                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Events reach the callback on the main thread through the handler. They are dropped when the
     * handler is null or no callback was given.
     */
    public void sendEvent(String name, Bundle params) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(name, params));
        }
    }

    public void sendEvent(String name, String params) {
        if (gameEventsCallback != null) {
            run(() -> gameEventsCallback.onNewGameEvent(name, params));
        }
    }
}
