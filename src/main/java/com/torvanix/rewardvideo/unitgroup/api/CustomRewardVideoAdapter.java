package com.torvanix.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.common.BaseAdAdapter;

import java.util.Map;

/**
 * Contract for one reward video network. loadRewardVideoAd gets the unit group's JSON content as
 * a flat map, and must report its result through the given listener.
 */
public abstract class CustomRewardVideoAdapter extends BaseAdAdapter {
    /**
     * Empty rather than null until setUserId is called, so subclasses can use it at once.
     */
    protected String userId = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * RewardVideoAdapterManager calls this on the main thread. A throw here reaches the listener
     * as a failure.
     */
    public abstract void loadRewardVideoAd(Activity activity, Map<String, Object> map, TorvaNixMediationSetting setting, CustomRewardVideoListener listener);

    public abstract boolean isAdReady();

    public abstract void show();

    public abstract void clean();

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);
}
