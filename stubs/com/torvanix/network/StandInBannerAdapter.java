package com.torvanix.network;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;

import java.util.Map;

/**
 * Stand-in for a banner ad network (its SDK is not rebuilt), named by a unit group's
 * adapter_class. It loads a plain placeholder banner unless the unit group's content says
 * "result": "fail" (a load failure) or "timeout" (no answer); a click on the banner is the ad's
 * click.
 */
public class StandInBannerAdapter extends CustomBannerAdapter {
    private TextView banner;

    @Override
    public void loadBannerAd(Activity activity, Map<String, Object> map, TorvaNixMediationSetting setting,
                             final CustomBannerListener listener) {
        banner = new TextView(activity);
        banner.setText("Banner " + getGroupId());
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(40, 110, 60));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBannerAdClicked(StandInBannerAdapter.this);
            }
        });
        StandInLoad.answer(map, new Runnable() {
            @Override
            public void run() {
                listener.onBannerAdLoaded(StandInBannerAdapter.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onBannerAdLoadFail(StandInBannerAdapter.this, StandInLoad.NO_FILL);
            }
        });
    }

    @Override
    public View getBannerView() {
        return banner;
    }

    @Override
    public void clean() {
        banner = null;
    }
}
