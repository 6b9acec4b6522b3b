/*
 * Base class for network-specific banner adapters. Subclasses load the banner, expose its view and
 * release it in clean. notfiyShow is the one concrete method: it records an impression from the
 * TrackingInfo that the waterfall set on the adapter.
 */
package com.torvanix.banner.unitgroup.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.caps.PacingManager;
import com.torvanix.core.AdEventLogger;
import com.torvanix.core.common.BaseAdAdapter;
import com.torvanix.core.common.Const;
import com.torvanix.core.net.TrackLoader;
import com.torvanix.core.track.TrackingInfo;

import java.util.Map;

public abstract class CustomBannerAdapter extends BaseAdAdapter {
    /**
     * Does nothing when no TrackingInfo was set. Otherwise it keeps the stored refresh flag, logs
     * and tracks the impression, and stamps the unit group's show time, which the waterfall's
     * pacing filter reads on later loads.
     */
    public final void notfiyShow(Context context) {
        TrackingInfo trackingInfo = this.getTrackingInfo();
        if (trackingInfo != null) {
            trackingInfo.setExtraInfo("", "", "", "", "", "", "", trackingInfo.getRefresh());
            this.log(Const.LogKey.IMPRESSION, Const.LogKey.SUCCESS, "");
            AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.IMPRESSION, Const.LogKey.SUCCESS, "");
            new TrackLoader(context, trackingInfo, 4, 0).start(0, null);
            PacingManager.getInstance().updateUnitGroupShowTime(trackingInfo.getPlacementId(), trackingInfo.getUnitGroupId());
        }
    }

    /**
     * BannerWaterfallLoader calls this on the adapter it delivered, and on extra successful
     * adapters through the SDKContext queue after a banner was already delivered.
     */
    public abstract void clean();

    public abstract View getBannerView();

    /**
     * Loads a banner in the activity with the unit group's content as a map, and reports the
     * result to the listener.
     */
    public abstract void loadBannerAd(Activity activity, Map<String, Object> map, TorvaNixMediationSetting setting, CustomBannerListener listener);
}
