// Stand-in for Amazon APS's DTBAdCallback (not served).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
