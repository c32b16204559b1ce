// Stand-in for Google Play services' ConnectionResult (not served): the one code the project reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
