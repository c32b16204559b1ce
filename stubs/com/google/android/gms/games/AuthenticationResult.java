// Stand-in for Play Games Services' AuthenticationResult (not served).
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
