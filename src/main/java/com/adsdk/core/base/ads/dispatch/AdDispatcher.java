/*
 * A lazily created singleton shared by the ad flow. Slots are filled from outside through
 * getSlots, requests are queued by addRequest and looked up by type when a load finishes, and
 * currentRequest remembers the request being shown. Daily show counts live in shared preferences
 * keyed by date, type and network, so the limit checks need setActivity to be called first. The
 * order of networks for each type comes from AdChannelQueue.channelQueues.
 */
package com.adsdk.core.base.ads.dispatch;

import android.app.Activity;
import android.content.SharedPreferences;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.adsdk.core.base.ads.channel.AdNetwork;
import com.a.a.a.a.e.Ad;
import com.a.a.a.a.e.AdRequest;
import com.a.a.a.a.e.AdSlot;
import com.a.a.a.a.e.AdSlot.AdType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the ad slots and the requests that wait for a load, and decides how each request ends:
 * no slot, over the daily limits, an ad already playing, a ready network shown, or waiting.
 */
public class AdDispatcher {
    private static AdDispatcher instance = null;

    public boolean isHtmlMode = false;
    /**
     * Zero turns off facebook (fbIsShow) or admob (admIsShow) for video requests only; other types
     * still use them.
     */
    public int fbIsShow = 1;
    public int admIsShow = 1;

    private final HashMap<AdType, AdSlot> slots = new HashMap<AdType, AdSlot>();
    private final ArrayList<AdRequest> requests = new ArrayList<AdRequest>();
    /**
     * Set in dispatchRequest when a network is started for a request.
     */
    private AdRequest currentRequest = null;
    private Activity activity = null;

    public static synchronized AdDispatcher getInstance() {
        if (instance == null) {
            instance = new AdDispatcher();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HashMap<AdType, AdSlot> getSlots() {
        return slots;
    }

    public boolean hasSlot(AdType type) {
        return slots.containsKey(type);
    }

    /**
     * Whether a network of the video queue has a video ready.
     */
    public boolean isReady() {
        // Checks readiness only, without the daily limits or the facebook and admob switches that
        // dispatchRequest applies.
        for (AdNetwork network : queue(AdType.Video)) {
            if (AdChannelQueue.getManager(network).isReady(AdType.Video)) {
                return true;
            }
        }
        return false;
    }

    public void addRequest(AdRequest request) {
        requests.add(request);
    }

    public void removeRequest(AdRequest request) {
        requests.remove(request);
    }

    /**
     * The request that waits for an ad of this type, or null.
     */
    public AdRequest getWaitingRequest(AdType type) {
        // Requests are searched in the order they were added, so the oldest request of the type is
        // returned.
        for (AdRequest request : requests) {
            if (request.getType() == type) {
                return request;
            }
        }
        return null;
    }

    public AdRequest getCurrentRequest() {
        return currentRequest;
    }

    public void dispatchRequest(AdRequest request) {
        AdType type = request.getType();
        AdSlot slot = slots.get(type);
        // No slot, or a slot with no ads, answers onNoData before anything else is checked.
        if (slot == null || slot.getAds() == null || slot.getAds().isEmpty()) {
            request.getCallback().onNoData(type.value);
            return;
        }
        // While an ad is showing, the request is answered with onPlaying and is not kept.
        if (AdsController.isAdShowing) {
            request.getCallback().onPlaying(type.value);
            return;
        }
        AdNetwork waitFor = AdNetwork.Null;
        // The first eligible network that is ready wins. If none is ready, the first eligible
        // network is started and the request waits for its load. With the queue facebook, admob,
        // unity, where facebook is over its limit and only unity is ready, unity is chosen; with
        // none ready, admob is chosen.
        for (AdNetwork network : queue(type)) {
            if (type == AdType.Video && ((network == AdNetwork.facebook && fbIsShow == 0)
                    || (network == AdNetwork.admob && admIsShow == 0))) {
                continue;
            }
            if (isOverLimit(slot, network)) {
                continue;
            }
            if (AdChannelQueue.getManager(network).isReady(type)) {
                waitFor = network;
                break;
            }
            if (waitFor == AdNetwork.Null) {
                waitFor = network;
            }
        }
        // No eligible network is left, because every one was switched off or over its limit, and
        // this is reported as onLimit.
        if (waitFor == AdNetwork.Null) {
            request.getCallback().onLimit(type.value);
            return;
        }
        // The request becomes current even when the chosen network is not ready yet.
        currentRequest = request;
        AdsController.startChannel(waitFor, type);
    }

    private List<AdNetwork> queue(AdType type) {
        List<AdNetwork> queue = AdChannelQueue.channelQueues.get(type);
        // A type with no queue gives an empty list, so dispatchRequest ends in onLimit and isReady
        // returns false.
        return queue == null ? new ArrayList<AdNetwork>() : queue;
    }

    /**
     * Whether every ad of the slot on this network was shown its daily limit today.
     */
    private boolean isOverLimit(AdSlot slot, AdNetwork network) {
        // A network with no ad in the slot counts as over the limit, so it is never chosen for
        // that type. For example, one admob ad with limit 3 and 3 shows today gives true; a second
        // admob ad with limit 5 would make it false.
        for (Ad ad : slot.getAds()) {
            if (ad.getChannelName() == network && shownToday(slot.getAdType(), network) < ad.getLimit()) {
                return false;
            }
        }
        return true;
    }

    private SharedPreferences limitPrefs() {
        return activity.getSharedPreferences("ad_limit_file", Activity.MODE_PRIVATE);
    }

    private String limitKey(AdType type, AdNetwork network) {
        // The key starts with today's date as yyyyMMdd in the default time zone, so counts start
        // over each day under a new key. Older keys stay in the file.
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + type.name() + "_" + network.GetName();
    }

    private int shownToday(AdType type, AdNetwork network) {
        return limitPrefs().getInt(limitKey(type, network), 0);
    }

    /**
     * Counts a show against the network's daily limit.
     */
    public void recordShow(AdType type, AdNetwork network) {
        String key = limitKey(type, network);
        // Reads the count, adds one and commits synchronously. The first show of a day starts from
        // zero.
        limitPrefs().edit().putInt(key, limitPrefs().getInt(key, 0) + 1).commit();
    }

    /**
     * Only logs; it does not change dispatch or the limits.
     */
    public void reportError(AdNetwork network, int code, String message) {
        AppLog.logMessage("[" + network.GetName() + "] error " + code + ": " + message);
    }
}
