package com.torvanix.api;

/**
 * Network types as they appear in the tracking's network list: the firm id's number.
 */
public class TorvaNixNetworkType {

    /**
     * Gives the id's plain decimal text, e.g. 8 becomes "8"; a negative id keeps its sign.
     */
    public static String parseNetworkType(int firmId) {
        return String.valueOf(firmId);
    }
}
