// Stand-in for Play In-App Review's ReviewInfo (not served): the app asked to be reviewed.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
