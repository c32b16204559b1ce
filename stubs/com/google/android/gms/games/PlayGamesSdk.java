// Stand-in for the Play Games Services SDK (not served): initialize starts the app's games session,
// so scores kept by an earlier one are gone.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGamesSdk", "initialize " + context.getPackageName());
        PlayGames.sLeaderboards = new LeaderboardsClient();
    }
}
