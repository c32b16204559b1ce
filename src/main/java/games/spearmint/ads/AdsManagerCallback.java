package games.spearmint.ads;

import android.os.Bundle;

public interface AdsManagerCallback {
    // Called on the main looper.
    void onNewAdEvent(String event, Bundle bundle);
}
