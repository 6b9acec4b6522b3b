package com.torvanix.network;

import android.app.Activity;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.core.common.SDKContext;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.util.Map;

/**
 * Stand-in for a reward video network (its SDK is not rebuilt), named by a unit group's
 * adapter_class. It loads unless the unit group's content says "result": "fail" (a load
 * failure) or "timeout" (no answer); show plays the video to its end for the user id it was
 * given (play start, play end, closed with the complete view).
 */
public class StandInRewardVideoAdapter extends CustomRewardVideoAdapter {
    private CustomRewardVideoListener listener;
    private boolean ready;

    @Override
    public void loadRewardVideoAd(Activity activity, Map<String, Object> map, TorvaNixMediationSetting setting,
                                  CustomRewardVideoListener customListener) {
        listener = customListener;
        StandInLoad.answer(map, new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onRewardedVideoAdLoaded(StandInRewardVideoAdapter.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdFailed(StandInRewardVideoAdapter.this, StandInLoad.NO_FILL);
            }
        });
    }

    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public void show() {
        ready = false;
        log("play", "start", "user:" + userId);
        listener.onRewardedVideoAdPlayStart(this);
        SDKContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayEnd(StandInRewardVideoAdapter.this);
                listener.onRewardedVideoAdClosed(StandInRewardVideoAdapter.this, true);
            }
        });
    }

    @Override
    public void clean() {
        ready = false;
    }

    @Override
    public void onPause(Activity activity) {
        log("pause", "success", "");
    }

    @Override
    public void onResume(Activity activity) {
        log("resume", "success", "");
    }
}
