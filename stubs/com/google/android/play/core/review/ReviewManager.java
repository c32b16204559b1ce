// Stand-in for Play In-App Review's ReviewManager (not served): the review flow completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    private final Context mContext;

    ReviewManager(Context context) {
        mContext = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "requestReviewFlow " + mContext.getPackageName());
        return Tasks.forResult(new ReviewInfo(mContext.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow " + reviewInfo.packageName + " " + activity.getLocalClassName());
        // The task is already complete, and no review dialog is ever shown.
        return Tasks.forResult(null);
    }
}
