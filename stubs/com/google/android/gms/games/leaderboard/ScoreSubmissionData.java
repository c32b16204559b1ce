// Stand-in for Play Games Services' ScoreSubmissionData (not served): the project reads nothing of it.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
}
