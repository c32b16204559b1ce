// Stand-in for Play Games Services' PlayGames (not served): the clients of the session that
// PlayGamesSdk.initialize started.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    static LeaderboardsClient sLeaderboards;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return sLeaderboards;
    }
}
