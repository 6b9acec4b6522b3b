package com.adsdk.core.base.ads.channel;

import android.os.Handler;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdSlot;
import com.a.a.a.a.e.AdSlot.AdType;
import com.bradaNo.UnityApiAbsent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-type ordered lists of networks; the first entry is the one that loads.
 */
public class AdChannelQueue {
    public static HashMap<AdType, List<AdNetwork>> channelQueues = new HashMap();
    private static String adChannelName = "";
    private static String videoChannelName = "";
    public static boolean isAdLoaded = false;
    private static boolean isBusy = false;

    private static boolean isFirstAdLoad = true;

    // Called from the delayed fullscreen init task.
    private static boolean markDelayedInit(boolean started) {
        return false;
    }

    public static void addChannel(AdType type, AdNetwork network) {
        // Null is never queued, and a network appears at most once per type.
        if (network != AdNetwork.Null) {
            if (!channelQueues.containsKey(type)) {
                channelQueues.put(type, new ArrayList());
            }

            if (!((List) channelQueues.get(type)).contains(network)) {
                ((List) channelQueues.get(type)).add(network);
            }
        }

    }


    private static void initChannels() {

    }

    private static AdNetwork getFirstChannel(AdType type) {
        if (!channelQueues.containsKey(type)) {
            return AdNetwork.Null;
        } else {
            // An unknown type or an empty list both give Null.
            return ((List) channelQueues.get(type)).size() == 0 ? AdNetwork.Null : (AdNetwork) ((List) channelQueues.get(type)).get(0);
        }
    }


    public static void startLoading() {
        try {
            initChannels();
            AdSlot slot = (AdSlot) AdDispatcher.getInstance().getSlots().get(AdType.AD);
            if (slot != null) {
                // With no AD slot or no ads in it, onAdDone runs instead of loading.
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
        // An empty queue retries only for video; AD and banner just stop here.
        if (channel == AdNetwork.Null) {
            if (type == AdType.Video) {
                retryVideo();
            }
        } else {
            AppLog.logDebug("Begin : " + channel);
            if (type == AdType.AD) {
                // AD loads only on the first pass; after that it is started only through the
                // delayed path.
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
                            // Remaining delay = configured seconds minus time already passed.
                            // Example: a 5-second delay with 2000 ms gone gives 3000 ms; a
                            // negative value posts at once.
                            long time = UnityApiAbsent.ad_init_delay * 1000L - (System.currentTimeMillis() - UnityApiAbsent.adStartTime);
                            if (time > 0) {
                                // The first-load flag is cleared only when some wait remains.
                                isFirstAdLoad = false;
                            }

                            AppLog.logInfo("全屏延时时间" + time);
                            // new Handler() uses the calling thread's looper, so this method must
                            // run on a looper thread.
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    markDelayedInit(true);
                                    AppLog.logInfo("全屏延时初始化");
                                    getManager(channel).destroy();
                                }
                            }, time);
                        } else {
                            getManager(channel).destroy();
                        }
                    }
                    break;
                case Video:
                    if (getManager(channel).getChannel().GetName().equals(videoChannelName)) {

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
                    getManager(channel).pause();
                    break;
            }
        }
    }

    public static void onAdDone() {

    }

    public static void retryVideo() {

    }

    private static void startLoad(AdType type, AdNetwork network) {
    }

    /**
     * Each network gives its own manager; networks without one share FallbackManager.
     */
    public static AbstractAdManager getManager(AdNetwork network) {
        return network.Manager();
    }
}
