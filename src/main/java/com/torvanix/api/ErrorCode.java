/*
 * Turns a library error code into an AdError by looking up its description in a fixed table,
 * filled once when the class loads, and attaching the network's own code and message. Codes
 * outside the table still make an AdError, with a generic description.
 */
package com.torvanix.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's error codes and their descriptions.
 */
public class ErrorCode {
    /**
     * Read-only after the static block, so lookups need no locking.
     */
    private static final Map<String, String> DESCRIPTIONS = new HashMap<String, String>();

    static {
        DESCRIPTIONS.put("1001", "Placement config request failed.");
        DESCRIPTIONS.put("1002", "Placement config is missing.");
        DESCRIPTIONS.put("2001", "Network load timed out.");
        DESCRIPTIONS.put("2002", "Network adapter could not be created or failed to load.");
        DESCRIPTIONS.put("2003", "No unit group is available (caps or pacing).");
        DESCRIPTIONS.put("3001", "Ad delivery is switched off for this placement.");
        DESCRIPTIONS.put("3003", "App id or placement id is empty.");
        DESCRIPTIONS.put("4001", "No ad is available.");
        DESCRIPTIONS.put("4003", "Placement is capped or in pacing.");
        DESCRIPTIONS.put("9992", "SDK is switched off.");
        DESCRIPTIONS.put("9999", "SDK is not initialized.");
    }

    public static AdError getErrorCode(String code, String platformCode, String platformMsg) {
        // A code that is not in the table, null included, gets "Unknown error."; for example
        // "1001" gives "Placement config request failed." and "5000" gives "Unknown error.".
        String desc = DESCRIPTIONS.containsKey(code) ? DESCRIPTIONS.get(code) : "Unknown error.";
        return new AdError(code, desc, platformCode, platformMsg);
    }
}
