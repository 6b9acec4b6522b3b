/*
 * Keeps an ordered list of networks per ad type and starts loading the first network of a list.
 * startLoading hands over the activity, then loads the AD list if the dispatcher has an AD slot
 * with ads; otherwise it goes on to the video and banner lists. When the video list is empty,
 * retryVideo fetches slot data over HTTP on a worker thread, fills the dispatcher's slots and runs
 * startLoading again, at most once every 30 seconds. A load can be put off until a configured
 * delay after the ad start time.
 */
package com.adsdk.core.base.ads.channel;

import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.adsdk.core.base.ads.dispatch.AdReporter;
import com.a.a.a.a.e.AdSlot;
import com.a.a.a.a.e.AdSlot.AdType;
import com.adsdk.core.base.ads.AdsController;
import com.a.a.a.a.l.HttpUtil;
import com.a.a.a.a.l.RequestBuilder;
import com.bradaNo.UnityApiAbsent;
import com.urlabsent.ConfigAbsent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdChannelQueue {
    /**
     * Filled by addChannel; loadChannels only ever loads the element at index 0 of a list.
     */
    public static HashMap<AdType, List<AdNetwork>> channelQueues = new HashMap<>();
    private static String adChannelName = "";
    private static String videoChannelName = "";
    public static boolean isAdLoaded = false;
    /**
     * Lets only one retryVideo fetch run at a time; it is set under the class lock and cleared in
     * its finally.
     */
    private static boolean isBusy = false;

    /**
     * Stays true until an AD load is put off by a positive delay; once it is false, loadChannels
     * starts no AD load.
     */
    private static boolean isFirstAdLoad = true;

    // Called from the delayed fullscreen init task.
    private static boolean markDelayedInit(boolean started) {
        return false;
    }

    public static void addChannel(AdType type, AdNetwork network) {
        // Null is never queued and a network already in the list is not added twice, so the first
        // network added for a type stays first.
        if (network != AdNetwork.Null) {
            if (!channelQueues.containsKey(type)) {
                channelQueues.put(type, new ArrayList<>());
            }

            if (!channelQueues.get(type).contains(network)) {
                channelQueues.get(type).add(network);
            }
        }

    }


    /**
     * Hands the current activity to the dispatcher and the reporter on the main thread.
     */
    private static void initChannels() {
        new Handler(Looper.getMainLooper()).post(new HandOverActivityTask());
    }

    private static AdNetwork getFirstChannel(AdType type) {
        if (!channelQueues.containsKey(type)) {
            return AdNetwork.Null;
        } else {
            // An absent type and an empty list both give Null, which loadChannels treats as no
            // network.
            return channelQueues.get(type).size() == 0 ? AdNetwork.Null : channelQueues.get(type).get(0);
        }
    }


    public static void startLoading() {
        try {
            initChannels();
            AdSlot slot = AdDispatcher.getInstance().getSlots().get(AdType.AD);
            if (slot != null) {
                // With no AD slot, or one with no ads, loading skips straight to the video and
                // banner lists.
                if (slot.getAds() != null && slot.getAds().size() > 0) {
                    loadChannels(AdType.AD);
                } else {
                    onAdDone();
                }
            } else {
                onAdDone();
            }


        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    public static void loadChannels(AdType type) {
        AdNetwork channel;
        Handler handler;
        channel = getFirstChannel(type);
        if (channel == AdNetwork.Null) {
            // An empty video list triggers a refetch; empty AD or Banner lists do nothing.
            if (type == AdType.Video) {
                retryVideo();
            }
        } else {
            AppLog.logDebug("Begin : " + channel);
            if (type == AdType.AD) {
                if (isFirstAdLoad) {
                    startLoad(type, channel);
                }
            } else {
                startLoad(type, channel);
            }
            switch (type) {
                case AD:
                    if (isFirstAdLoad) {
                        if (getManager(channel).getChannel().GetName().equals(adChannelName)) {
                            // Remaining delay in ms. With ad_init_delay 5 and 2000 ms already gone
                            // it is 5000 - 2000 = 3000, so the load runs 3 s from now. With 8000
                            // ms gone it is -3000, and the load is posted with no wait.
                            long time = UnityApiAbsent.ad_init_delay * 1000L - (System.currentTimeMillis() - UnityApiAbsent.adStartTime);
                            if (time > 0) {
                                isFirstAdLoad = false;
                            }

                            AppLog.logInfo("全屏延时时间" + time);
                            // new Handler() binds to the calling thread's looper, so this path
                            // needs a looper thread such as the main one.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    markDelayedInit(true);
                                    AppLog.logInfo("全屏延时初始化");
                                    getManager(channel).load();
                                }
                            }, time);
                        } else {
                            getManager(channel).load();
                        }
                    }
                    break;
                case Video:
                    if (getManager(channel).getChannel().GetName().equals(videoChannelName)) {

                        // Same delay sum as the AD case using video_init_delay, but with no
                        // first-load flag, so every video pass can wait.
                        long time = UnityApiAbsent.video_init_delay * 1000L - (System.currentTimeMillis() - UnityApiAbsent.adStartTime);
                        AppLog.logInfo("视频延时时间" + time);

                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                AppLog.logInfo("视频延时初始化");
                                getManager(channel).load();
                            }
                        }, time);
                    } else {
                        getManager(channel).load();
                    }
                    break;
                case Banner:
                    // Banner loads at once, with no delay.
                    getManager(channel).load();
                    break;
            }
        }
    }

    /**
     * The full ad's first load is over: the video and banner queues load next.
     */
    public static void onAdDone() {
        new Handler(Looper.getMainLooper()).post(new LoadVideoAndBannerTask());
    }

    private static final long RETRY_PAUSE = 30000L;
    private static long lastFetchTime = 0;

    /**
     * Fetches the ad data (a JSON array of slots) off the main thread, parses each slot into the
     * dispatcher's slots and the channel queues, then starts the loads on the main thread. A
     * fetch within 30 seconds of the last one waits out the rest, so an empty video queue
     * retries with a pause.
     */
    public static void retryVideo() {
        // The HTTP post and the sleep block, so a call from the main thread reruns this on a new
        // thread and returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                public void run() {
                    retryVideo();
                }
            }.start();
            return;
        }
        synchronized (AdChannelQueue.class) {
            if (isBusy) {
                return;
            }
            isBusy = true;
        }
        try {
            // Example: a last fetch at 100000 ms with now at 110000 ms gives 20000 ms of sleep;
            // the first call, with lastFetchTime 0, does not wait.
            long wait = lastFetchTime + RETRY_PAUSE - System.currentTimeMillis();
            if (lastFetchTime > 0 && wait > 0) {
                Thread.sleep(wait);
            }
            // Stamped before the post, so a failed fetch also starts the 30-second pause.
            lastFetchTime = System.currentTimeMillis();
            String data = HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_DATA(),
                    RequestBuilder.build(new JSONObject(), AdsController.getActivity()));
            JSONArray jslots = new JSONArray(data);
            for (int i = 0; i < jslots.length(); i++) {
                AdSlot slot = new AdSlot();
                slot.parseFromJson(jslots.getJSONObject(i));
                // A slot for a type already present is replaced, so the last entry in the array
                // for a type wins.
                AdDispatcher.getInstance().getSlots().put(slot.getAdType(), slot);
            }
            // startLoading runs on the main thread and can come back here while the video list is
            // empty; the pause above spaces such retries 30 s apart.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    startLoading();
                }
            });
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            // Cleared on success and failure alike, so a later call is not refused as busy.
            isBusy = false;
        }
    }

    /**
     * Starts the network's load of this type.
     */
    private static void startLoad(AdType type, AdNetwork network) {
        getManager(network).onAdStart(type);
    }

    public static AbstractAdManager getManager(AdNetwork network) {
        return network.Manager();
    }

    /**
     * Video is loaded before Banner, both on the main thread.
     */
    private static final class LoadVideoAndBannerTask implements Runnable {
        LoadVideoAndBannerTask() {
        }

        public void run() {
            AdChannelQueue.loadChannels(AdType.Video);
            AdChannelQueue.loadChannels(AdType.Banner);
        }
    }

    private static final class HandOverActivityTask implements Runnable {
        HandOverActivityTask() {
        }

        /**
         * Reads the stored activity when the task runs, not when it was posted.
         */
        public void run() {
            AdDispatcher.getInstance().setActivity(AdsController.getActivity());
            AdReporter.getInstance().setActivity(AdsController.getActivity());
        }
    }
}
