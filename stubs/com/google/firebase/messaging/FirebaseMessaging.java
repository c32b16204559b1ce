// Stand-in for Firebase Cloud Messaging (not served): a token made once per process.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String sToken = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        Log.i("FirebaseMessaging", "getToken " + sToken);
        return Tasks.forResult(sToken);
    }
}
