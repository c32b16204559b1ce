// Stand-in for Play Games Services' LeaderboardVariant (not served): the time span the project uses.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_DAILY = 0;
}
