// Stand-in for AppLovin MAX's MaxError (not served).
package com.applovin.mediation;

public class MaxError {
}
