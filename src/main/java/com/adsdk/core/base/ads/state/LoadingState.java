package com.adsdk.core.base.ads.state;

/**
 * Whether the progress dialog of a waiting ad request is up.
 */
public class LoadingState {
    /**
     * Static, so one flag is shared by every request and activity.
     */
    public static boolean isLoading = false;
}
