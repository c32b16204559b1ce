// Stand-in for Amazon APS's DTBAdResponse (not served): a bid.
package com.amazon.device.ads;

public class DTBAdResponse {
}
