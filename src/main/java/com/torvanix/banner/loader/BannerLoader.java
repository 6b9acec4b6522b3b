/*
 * Loads one banner placement: it gets the placement's configuration, applies the placement-level
 * checks, and passes the request to a new BannerWaterfallLoader. loadBanner uses the cached
 * PlacementConfig when it has a psid and a session id. Otherwise it fetches a new one and
 * continues from the fetch callback; both paths end in startLoading. Every successful startLoading
 * releases the previous waterfall before it builds a new one, so only the newest waterfall
 * forwards load results to the listener. reportImpression updates the caps and pacing state that
 * later loads read, and scheduleTask and cancelTask run auto-refresh through SDKContext's delayed
 * queue.
 */
package com.torvanix.banner.loader;

import android.app.Activity;
import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.caps.CapsManager;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.config.PlacementConfigManager;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.DeviceUtil;
import com.torvanix.core.util.EncryptUtil;
import com.torvanix.core.util.LogUtil;
import com.torvanix.core.util.StringUtil;
import com.torvanix.core.util.task.TaskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BannerLoader {

    private Context context;
    private String appId;
    private String appKey;

    private String placeId;

    /**
     * The activity is held weakly and the application context is kept separately, so a pending
     * load does not keep the activity alive; each new waterfall receives whatever
     * activityRef.get() returns at that moment.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Mediation settings keyed by network firm id. Each waterfall gets this same map by reference
     * and looks up each unit group's firmId in it.
     */
    HashMap<Integer, TorvaNixMediationSetting> settings;

    public static final String TAG = "Banner" + BannerLoader.class.getSimpleName();

    private void putSetting(int firmId, TorvaNixMediationSetting setting) {
        settings.put(firmId, setting);
    }

    /**
     * The current waterfall. It stays null until a startLoading call passes all its checks, and
     * each later successful startLoading releases it and replaces it.
     */
    BannerWaterfallLoader loader;

    /**
     * appId and appKey read here are only a first value; loadBanner reads them again on every
     * call.
     */
    public BannerLoader(Activity activity, String placeId) {
        activityRef = new WeakReference<>(activity);
        this.context = activity.getApplicationContext();

        this.placeId = placeId;

        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();
        settings = new HashMap<>();
    }

    /**
     * Delegates to the current waterfall, which cleans the adapter it delivered. Before the first
     * successful load it does nothing.
     */
    public final void clean() {
        if (loader != null) {
            loader.clean();
        }
    }
    public final void loadBanner(final TorvaNixBannerView view, final boolean isRefresh, final Map<String, String> customMap, final CustomBannerListener listener) {
        // Read again so that values set on SDKContext after this object was built are used for
        // this request.
        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();

        // A missing app id or placement id fails at once through the listener, with a null adapter
        // and no configuration request.
        if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(placeId)) {
            if (listener != null) {
                listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("3003", "", ""));
            }
            return;
        }

        PlacementConfig placeStrategy = PlacementConfigManager.getInstance(context).getPlacementConfig(appId, placeId);
        // The cached config is only used when the config, the global psid and the config's session
        // id are all present; if any one is missing, a fresh config is fetched first.
        if (placeStrategy == null || PlacementConfigManager.getPsid() == null || placeStrategy.getSessionId() == null) {
            if (placeStrategy == null) {
                LogUtil.i(TAG, "psid无数据, 请求新策略。。。。");
            } else {
                LogUtil.i(TAG, "placeStrategy无数据，请求新策略。。。。");
            }
            // The load continues only inside the callback: onSuccess starts the waterfall with the
            // fetched config, and onFail forwards the fetch error with a null adapter.
            PlacementConfigManager.getInstance(context).requestPlacementConfig(appId, appKey, placeId, customMap, new PlacementConfigManager.Callback() {

                @Override
                public void onSuccess(PlacementConfig placeStrategy) {
                    startLoading(view, isRefresh, placeStrategy, listener);
                }

                @Override
                public void onFail(AdError adError) {
                    if (listener != null) {
                        listener.onBannerAdLoadFail(null, adError);
                    }
                }
            });
        } else {
            // The load always runs on the cached config first; a psid refresh below only affects
            // configs used by later loads.
            startLoading(view, isRefresh, placeStrategy, listener);
            if (PlacementConfigManager.isPsidExpired()) {
                SDKContext.refreshPsid(context, appId, appKey);
                LogUtil.i(TAG, "psid过期。。。。");
                // After 2000 ms the config is requested again with no callback, so the current
                // load is not restarted; the delay gives the psid refresh time to start first.
                TaskManager.getInstance().runDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PlacementConfigManager.getInstance(context).requestPlacementConfig(appId, appKey, placeId, customMap, null);
                    }
                }, 2000L);
            } else {
                LogUtil.i(TAG, "psid不过期。。。。");
            }
        }
    }

    private String buildSignature(PlacementConfig placeStrategy) {
        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(placeStrategy.getPsId()).append("|||")
                .append(placeStrategy.getSessionId()).append("|||")
                .append(placeStrategy.getGroId()).append("|||")
                .append(DeviceUtil.getAndroidId(context)).append("|||")
                .append(DeviceUtil.getGoogleAdId()).append("|||")
                .append("UA_3.4.3").append("|||")
                .append(System.currentTimeMillis());
        return EncryptUtil.encrypt(stringBuilder.toString(), "0123456789abecef");
    }

    /**
     * Checks run in a fixed order: missing config, delivery switched off, then placement pacing.
     * Each one reports a failure with a null adapter and returns before any waterfall is created,
     * so the previous waterfall is neither released nor replaced.
     */
    private void startLoading(final TorvaNixBannerView view, final boolean isRefresh, final PlacementConfig placeStrategy, final CustomBannerListener listener) {
        if (placeStrategy == null) {
            if (listener != null) {
                listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("1002", "", ""));
            }
            return;
        }

        LogUtil.i(TAG, "check place status:[" + placeStrategy.isAdDeliveryOn() + "]");
        if (!placeStrategy.isAdDeliveryOn()) {
            if (listener != null) {
                listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("3001", "", ""));
            }
            return;
        }

        if (PacingManager.isPlacementInPacing(placeId, placeStrategy)) {
            if (listener != null) {
                listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("4003", "", ""));
            }
            return;
        }

        // The request id joins the psid, session id, group id, Android ID, advertising ID, a fixed
        // version tag and the current time with "|||", then encrypts the result. The timestamp
        // makes each request's id different, and the waterfall stamps this id on every
        // TrackingInfo it creates.
        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(placeStrategy.getPsId()).append("|||")
                .append(placeStrategy.getSessionId()).append("|||")
                .append(placeStrategy.getGroId()).append("|||")
                .append(DeviceUtil.getAndroidId(context)).append("|||")
                .append(DeviceUtil.getGoogleAdId()).append("|||")
                .append("UA_3.4.3").append("|||")
                .append(System.currentTimeMillis());
        String signature = EncryptUtil.encrypt(stringBuilder.toString(), "0123456789abecef");
        LogUtil.i(TAG, "request:[" + signature + "]");
        // Releasing first marks the old waterfall as released and drops its listener and timeout
        // tasks, so its late adapter results do nothing.
        if (loader != null) {
            loader.release();
        }

        // The new waterfall is set up through its fields before load, because load and its
        // callbacks read listener, mediationSettings and isRefresh.
        loader = new BannerWaterfallLoader(activityRef.get());
        loader.listener = listener;
        loader.mediationSettings = settings;
        loader.isRefresh = isRefresh;
        loader.load(view, placeId, signature, placeStrategy);
    }

    /**
     * Records a show for this placement and unit group, which the waterfall's cap filter reads. It
     * also stamps the placement show time that the pacing check in startLoading uses. A null
     * adapter is ignored.
     */
    public final void reportImpression(CustomBannerAdapter adapter) {
        if (adapter != null) {
            String trackingId = adapter.getTrackingInfo().getUnitGroupId();
            CapsManager.getInstance(context).recordShow(placeId, trackingId);

            PacingManager.updatePlacementShowTime(placeId);
        }

    }

    /**
     * Reads only the cached config and never fetches one. The runnable is posted only when
     * auto-refresh equals 1, using the configured auto-refresh delay; otherwise nothing is
     * scheduled.
     */
    public final void scheduleTask(Runnable runnable) {
        PlacementConfig placeStrategy = PlacementConfigManager.getInstance(context).getPlacementConfig(appId, placeId);
        if (placeStrategy != null && placeStrategy.getAutoRefresh() == 1) {
            SDKContext.getInstance().postDelayed(runnable, placeStrategy.getAutoRefreshTime());
        }
    }

    /**
     * Removes only the exact Runnable instance that was given to scheduleTask.
     */
    public static void cancelTask(Runnable runnable) {
        SDKContext.getInstance().removeCallbacks(runnable);
    }

}
