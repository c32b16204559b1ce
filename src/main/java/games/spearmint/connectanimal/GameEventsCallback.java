package games.spearmint.connectanimal;

import android.os.Bundle;

/**
 * Receives game events sent through GoogleGamesManager.
 */
public interface GameEventsCallback {

    /**
     * GoogleGamesManager.sendEvent posts both overloads to the main looper.
     */
    void onNewGameEvent(String type, Bundle bundle);

    void onNewGameEvent(String type, String data);
}
