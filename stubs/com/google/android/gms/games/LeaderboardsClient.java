// Stand-in for Play Games Services' LeaderboardsClient (not served): keeps the best score
// submitted to each leaderboard; its leaderboard screen is an Intent naming the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_ID = "leaderboard_id";
    public static final String EXTRA_SPAN = "time_span";

    private final Map<String, Long> mBest = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        Log.i("LeaderboardsClient", "getLeaderboardIntent " + leaderboardId + " " + timeSpan);
        return Tasks.forResult(new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId).putExtra(EXTRA_SPAN, timeSpan));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        // Higher always counts as better here, whereas a Play Games leaderboard can be set so
        // lower scores rank first.
        mBest.merge(leaderboardId, score, Math::max);
        Log.i("LeaderboardsClient", "submitScoreImmediate " + leaderboardId + " " + score + " best " + mBest.get(leaderboardId));
        return Tasks.forResult(new ScoreSubmissionData());
    }
}
