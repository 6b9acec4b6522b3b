/*
 * One completed flag spans the show-to-close cycle: onShown clears it, onFinished or onReward sets
 * it, and onClosed reports a skip when it is still clear. Load results drive requests: a success
 * hands a waiting request's type to AdsController.startChannel, while a failure removes the
 * waiting request and fails its callback. The first load result for the AD type, success or
 * failure, runs AdChannelQueue.onAdDone once.
 */
package com.adsdk.core.base.ads.callback.impl;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.callback.AdEventListener;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.adsdk.core.base.ads.channel.AdNetwork;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.adsdk.core.base.ads.dispatch.AdReporter;
import com.a.a.a.a.d.AdLog;
import com.a.a.a.a.d.AdStatReporter;
import com.a.a.a.a.e.AdRequest;
import com.a.a.a.a.e.AdSlot.AdType;

/**
 * The listener every manager gets: sends ad events to the statistics and the ad log, ends the
 * waiting or shown request, and starts the video and banner loads once the full ad is done.
 */
public class DefaultAdEventListener implements AdEventListener {
    /**
     * Not keyed by network or type, so it holds the state of whichever ad was shown last.
     */
    private boolean completed = false;

    @Override
    public void onStart(AdNetwork network, AdType type) {
        AppLog.logDebug("load " + network.GetName() + " " + type.name());
    }

    @Override
    public void onLoaded(AdNetwork network, AdType type) {
        if (type == AdType.AD) {
            firstAdDone();
        }
        // This only happens when some request still waits for this type; otherwise a successful
        // load does nothing more here.
        if (AdDispatcher.getInstance().getWaitingRequest(type) != null) {
            AdsController.startChannel(network, type);
        }
    }

    @Override
    public void onLoadFailed(AdNetwork network, AdType type, String message) {
        AppLog.logMessage(network.GetName() + " " + type.name() + " load failed: " + message);
        if (type == AdType.AD) {
            firstAdDone();
        }
        // Only the oldest waiting request of this type is failed. Other requests of the same type
        // keep waiting.
        AdRequest request = AdDispatcher.getInstance().getWaitingRequest(type);
        if (request != null) {
            AdDispatcher.getInstance().removeRequest(request);
            request.getCallback().onFail(type.value);
        }
    }

    private static void firstAdDone() {
        // The isAdLoaded flag makes onAdDone run once, on whichever comes first, a load or a
        // failure.
        if (!AdChannelQueue.isAdLoaded) {
            AdChannelQueue.isAdLoaded = true;
            AdChannelQueue.onAdDone();
        }
    }

    @Override
    public void onShown(AdNetwork network, AdType type) {
        completed = false;
        // The show is counted toward the daily limit before the statistics calls, so the next
        // dispatch already sees it.
        AdDispatcher.getInstance().recordShow(type, network);
        AdStatReporter.reportShow(network.GetName(), type.name());
        AdStatReporter.logEvent("show", network.GetName(), type.name());
        AdReporter.getInstance().dispatch(new AdLog("show", network.GetName(), type.name()));
    }

    @Override
    public void onClicked(AdNetwork network, AdType type) {
        AdStatReporter.reportClick(network.GetName(), type.name());
        AdStatReporter.logEvent("click", network.GetName(), type.name());
        AdReporter.getInstance().dispatch(new AdLog("click", network.GetName(), type.name()));
    }

    @Override
    public void onReward(AdNetwork network, AdType type) {
        // A reward is treated as a completion, so the close that follows it is not reported as a
        // skip.
        onFinished(network, type);
    }

    @Override
    public void onFinished(AdNetwork network, AdType type) {
        completed = true;
        AdStatReporter.reportCompletion(network.GetName(), type.name());
        AdReporter.getInstance().dispatch(new AdLog("completion", network.GetName(), type.name()));
        AdRequest request = AdDispatcher.getInstance().getCurrentRequest();
        // Only the current request is closed, and only when its type matches. A finish of another
        // type leaves it alone.
        if (request != null && request.getType() == type) {
            AdsController.notifyAdClosed(type.value, request.getCallback());
        }
    }

    @Override
    public void onClosed(AdNetwork network, AdType type) {
        if (!completed) {
            AdStatReporter.reportSkip(network.GetName(), type.name());
            AdReporter.getInstance().dispatch(new AdLog("skip", network.GetName(), type.name()));
        }
        // The channel is stopped whether or not the ad completed.
        AdsController.stopChannel(network, type);
    }
}
