/*
 * Shows one banner at a time for a placement and replaces it on each refresh. loadAd starts a load
 * through BannerLoader, and the private listener receives the result. On success the listener
 * swaps in the new banner, records the impression, forwards load and show to the caller's
 * listener, and schedules refreshTask, which loads again with the refresh flag set. The cleaned
 * flag is shared by clean, loadAd and the listener, so a load that finishes after clean is thrown
 * away.
 */
package com.torvanix.banner.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvanix.api.AdError;
import com.torvanix.banner.loader.BannerLoader;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;

/**
 * The banner view a caller places: it loads its placement through BannerLoader, shows the first
 * loaded banner, records the impression, and loads again after the placement's refresh time when
 * auto refresh is on.
 */
public class TorvaNixBannerView extends FrameLayout {
    /**
     * Holds the placement's state; a view keeps a single loader for its whole life.
     */
    private final BannerLoader loader;
    private CustomBannerListener bannerListener;
    /**
     * The adapter whose banner is on screen, kept so that it can be cleaned once the next banner
     * replaces it.
     */
    private CustomBannerAdapter shownAdapter;
    /**
     * Set by clean and cleared by loadAd; a load result that arrives while it is set is dropped.
     */
    private boolean cleaned;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Passes true as the refresh flag, unlike loadAd, so these loads count as refreshes.
            loader.loadBanner(TorvaNixBannerView.this, true, null, listener);
        }
    };

    private final CustomBannerListener listener = new CustomBannerListener() {
        @Override
        public void onBannerAdLoaded(CustomBannerAdapter adapter) {
            // A load that finishes after clean must not reach the screen, so its adapter is freed
            // and nothing else happens.
            if (cleaned) {
                adapter.clean();
                return;
            }
            if (shownAdapter != null) {
                shownAdapter.clean();
            }
            shownAdapter = adapter;
            removeAllViews();
            View banner = adapter.getBannerView();
            // Android throws if a child that already has a parent is added, so the banner is first
            // detached from any earlier container.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            addView(banner);
            // Marks the banner as shown right after it is attached, then counts the impression for
            // caps and pacing.
            adapter.notfiyShow(getContext());
            loader.reportImpression(adapter);
            if (bannerListener != null) {
                bannerListener.onBannerAdLoaded(adapter);
                bannerListener.onBannerAdShow(adapter);
            }
            // Cancels before scheduling so that only one refresh is ever pending, even when loads
            // overlap.
            BannerLoader.cancelTask(refreshTask);
            loader.scheduleTask(refreshTask);
        }

        @Override
        public void onBannerAdLoadFail(CustomBannerAdapter adapter, AdError adError) {
            if (bannerListener != null) {
                bannerListener.onBannerAdLoadFail(adapter, adError);
            }
        }

        @Override
        public void onBannerAdClose(CustomBannerAdapter adapter) {
            if (bannerListener != null) {
                bannerListener.onBannerAdClose(adapter);
            }
        }

        // Left empty because the view reports the show to the caller itself, right after a
        // successful load.
        @Override
        public void onBannerAdShow(CustomBannerAdapter adapter) {
        }

        @Override
        public void onBannerAdClicked(CustomBannerAdapter adapter) {
            if (bannerListener != null) {
                bannerListener.onBannerAdClicked(adapter);
            }
        }
    };

    public TorvaNixBannerView(Activity activity, String placeId) {
        super(activity);
        loader = new BannerLoader(activity, placeId);
    }

    public void setBannerListener(CustomBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void loadAd() {
        // Clears the flag so a view that was cleaned can load again.
        cleaned = false;
        loader.loadBanner(this, false, null, listener);
    }

    /**
     * Stops the refresh and frees the shown banner; a load still under way is dropped.
     */
    public void clean() {
        // Set first, so that a load result that arrives during the rest of the cleanup is dropped.
        cleaned = true;
        BannerLoader.cancelTask(refreshTask);
        loader.clean();
        shownAdapter = null;
        removeAllViews();
    }
}
