// Stand-in for Play Games Services' GamesSignInClient (not served): its player is signed in.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        Log.i("GamesSignInClient", "isAuthenticated");
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<AuthenticationResult> signIn() {
        Log.i("GamesSignInClient", "signIn");
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
