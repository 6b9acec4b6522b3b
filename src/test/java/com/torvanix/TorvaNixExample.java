/*
 * Runs the TorvaNix library step by step, printing every listener callback and, at the end, each
 * request the BackendServer recorded. Every step is followed by settle, so posted delays and
 * background threads both progress. The interstitial is loaded, shown and loaded again. The banner
 * is set as content, given two seconds to load and refresh, then cleaned. The reward video gets
 * user data before its load. The server is stopped only after its records are printed.
 */
package com.torvanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.interstitial.api.TorvaNixInterstitial;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.rewardvideo.ads.RewardVideoLoader;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the TorvaNix library, doing a caller's part: init, then an interstitial load and
 * show, a banner placed in the activity, and a reward video load and show; prints the
 * callbacks and what the TorvaNix API stand-in recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class TorvaNixExample {

    /** Lets time pass, on the device's clock too, while the library works. */
    static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms round millis up, so settle(120) runs three steps; settle(0) does nothing.
        // idleFor moves the looper's clock forward, so delayed posts fire on schedule.
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(new File("src/test/resources/backend"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorvaNixSDK.init(activity, "app-1", "key-1");
        settle(500);

        final TorvaNixInterstitial interstitial = new TorvaNixInterstitial(activity, "inter1");
        interstitial.setAdListener(new TorvaNixInterstitialListener() {
            // Printing isAdReady inside the loaded callback shows whether readiness is already set
            // when the listener runs.
            public void onInterstitialAdLoaded() { System.out.println("interstitial: loaded, ready=" + interstitial.isAdReady()); }
            public void onInterstitialAdLoadFail(AdError e) { System.out.println("interstitial: load failed " + e.printStackTrace()); }
            public void onInterstitialAdVideoStart() { System.out.println("interstitial: video start"); }
            public void onInterstitialAdVideoEnd() { System.out.println("interstitial: video end"); }
            public void onInterstitialAdVideoError(AdError e) { System.out.println("interstitial: video error " + e.getCode()); }
            public void onInterstitialAdClose() { System.out.println("interstitial: closed"); }
            public void onInterstitialAdClicked() { System.out.println("interstitial: clicked"); }
            public void onInterstitialAdShow() { System.out.println("interstitial: shown"); }
        });
        interstitial.load();
        settle(1500);
        interstitial.show();
        settle(300);
        // A second load right after showing shows how the interstitial reloads.
        interstitial.load();
        settle(500);

        TorvaNixBannerView banner = new TorvaNixBannerView(activity, "banner1");
        banner.setBannerListener(new CustomBannerListener() {
            public void onBannerAdLoaded(CustomBannerAdapter a) { System.out.println("banner: loaded " + a.getGroupId()); }
            public void onBannerAdLoadFail(CustomBannerAdapter a, AdError e) { System.out.println("banner: load failed " + e.getCode()); }
            public void onBannerAdClose(CustomBannerAdapter a) { System.out.println("banner: closed"); }
            public void onBannerAdShow(CustomBannerAdapter a) {
                // The banner's first child holds what it displays.
                System.out.println("banner: shows \"" + ((TextView) banner.getChildAt(0)).getText() + "\"");
            }
            public void onBannerAdClicked(CustomBannerAdapter a) { System.out.println("banner: clicked"); }
        });
        activity.setContentView(banner);
        banner.loadAd();
        // Two seconds let the banner load, show and refresh, and clean then stops it.
        settle(2000);
        banner.clean();

        RewardVideoLoader reward = new RewardVideoLoader(activity, "reward1");
        // User data is set before the load.
        reward.setUserData("user-9", "gold=5");
        TorvaNixRewardVideoListener rewardListener = new TorvaNixRewardVideoListener() {
            public void onRewardedVideoAdLoaded() { System.out.println("reward: loaded, ready=" + reward.isReady()); }
            public void onRewardedVideoAdFailed(AdError e) { System.out.println("reward: load failed " + e.getCode()); }
            public void onRewardedVideoAdPlayStart() { System.out.println("reward: play start"); }
            public void onRewardedVideoAdPlayEnd() { System.out.println("reward: play end"); }
            public void onRewardedVideoAdPlayFailed(AdError e) { System.out.println("reward: play failed " + e.getCode()); }
            public void onRewardedVideoAdClosed(boolean complete) { System.out.println("reward: closed, complete view=" + complete); }
            public void onRewardedVideoAdPlayClicked() { System.out.println("reward: clicked"); }
        };
        reward.setListener(rewardListener);
        // The same listener is both set on the loader and passed to loadAd.
        reward.loadAd(null, rewardListener);
        settle(1000);
        reward.show();
        settle(300);

        // Records are printed only after every step, so they cover the whole run.
        for (String request : backend.recorded()) {
            System.out.println("backend: " + request);
        }
        backend.stop();
    }
}
