package com.ads.sdk.core.api.manager;

import com.bradaNo.UnityApiAbsent;

/**
 * Says whether the evaluate delay (seconds since the game started) has passed.
 */
public class EvaluateChecker {
    private static EvaluateChecker instance = null;

    public static synchronized EvaluateChecker getInstance() {
        if (instance == null) {
            instance = new EvaluateChecker();
        }
        return instance;
    }

    public boolean isAvailable() {
        // The delay is in seconds: an evaluate_delay of 30 passes 30000 ms after
        // game_startTimeStamp.
        return System.currentTimeMillis() - UnityApiAbsent.game_startTimeStamp >= UnityApiAbsent.evaluate_Delays * 1000L;
    }
}
