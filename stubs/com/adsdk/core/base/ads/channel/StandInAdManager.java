package com.adsdk.core.base.ads.channel;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.a.a.a.e.AdSlot.AdType;

/**
 * Stand-in for an ad network's SDK, which is not rebuilt: the shared behaviour of the network
 * managers. load() loads at once an ad of each type whose load was started (onAdStart); show()
 * puts a plain placeholder into the shared container and reports it as a network does: shown,
 * then for a video the reward and for a full ad the finish, then the close, after which the
 * network loads its next ad; a click on it is the ad's click. A banner stays at its position
 * until the container is released.
 */
public abstract class StandInAdManager extends AbstractAdManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int position = 0;

    private void loadType(final AdType type) {
        main.post(new Runnable() {
            public void run() {
                onLoaded(type);
            }
        });
    }

    @Override
    public void load() {
        main.post(new Runnable() {
            public void run() {
                for (AdType type : AdType.values()) {
                    if (getState(type).loading) {
                        onLoaded(type);
                    }
                }
            }
        });
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean isReady(AdType type) {
        return isLoaded(type);
    }

    @Override
    public boolean hasAd(AdType type) {
        return isLoaded(type);
    }

    @Override
    public void show(final AdType type) {
        getState(type).loadProgress = 0;
        final TextView ad = new TextView(getContainer().getContext());
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setText(getChannel().GetName() + " " + type.name());
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAdClicked(type, "click");
            }
        });
        if (type == AdType.Banner) {
            ad.setBackgroundColor(Color.rgb(40, 40, 160));
            getContainer().addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150, getGravity(position)));
            onAdShowed(type);
            return;
        }
        ad.setBackgroundColor(Color.rgb(20, 20, 20));
        getContainer().addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onAdShowed(type);
        main.post(new Runnable() {
            public void run() {
                if (type == AdType.Video) {
                    onAdReward(type);
                } else {
                    onAdFinished(type);
                }
                getContainer().removeView(ad);
                onAdClose(type, "closed");
                loadType(type);
            }
        });
    }
}
