package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: only the member that
 * FlurryApiAbsent calls, writing each event to the log under the tag "Flurry".
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    /**
     * This stub writes the event and its parameters, sorted by key, to the log, where FlurryAgent
     * sends them to Flurry analytics.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("Flurry", eventId + " " + new java.util.TreeMap<String, String>(parameters));
    }
}
