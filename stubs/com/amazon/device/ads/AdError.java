// Stand-in for Amazon APS's AdError (not served).
package com.amazon.device.ads;

public class AdError {
}
