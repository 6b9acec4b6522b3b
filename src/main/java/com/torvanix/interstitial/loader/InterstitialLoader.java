/*
 * Manages one interstitial placement. load finds the placement config, either the cached one or a
 * freshly requested one, and passes it to requestAd. requestAd checks delivery and pacing, builds
 * an encrypted sign and starts a new InterstitialWaterfallLoader. show and isAdReady re-read the
 * cached config and check PacingManager before delegating to that waterfall loader, and the
 * lifecycle methods forward to it. load must succeed before show or isAdReady can do anything;
 * until then they report failure 4001 or false.
 */
package com.torvanix.interstitial.loader;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.config.PlacementConfig;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfigManager;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.DeviceUtil;
import com.torvanix.core.util.EncryptUtil;
import com.torvanix.core.util.LogUtil;
import com.torvanix.core.util.StringUtil;
import com.torvanix.core.util.task.TaskManager;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class InterstitialLoader {
    public static final String TAG = InterstitialLoader.class.getSimpleName();

    private String appId;
    private String appKey;
    private String placeId;
    /**
     * Application context, used for config lookups and device queries; unlike contextRef it is
     * held strongly.
     */
    private Context appContext;
    /**
     * Weak, so this object does not keep the caller's context alive; only the waterfall loader
     * receives it.
     */
    private WeakReference<Context> contextRef;

    /**
     * Keyed by the firm id passed to setMediationSetting; a second put with the same id replaces
     * the earlier setting.
     */
    HashMap<Integer, TorvaNixMediationSetting> mediationSettings;
    /**
     * Used only by show to report failures; load takes its own listener, which goes to the
     * waterfall loader instead.
     */
    TorvaNixInterstitialListener interstitialListener;
    /**
     * Null before the first requestAd that passes its checks, and again after destroy.
     */
    InterstitialWaterfallLoader loader;
    public InterstitialLoader(Context context, String placeId) {
        contextRef = new WeakReference<>(context);
        appContext = context.getApplicationContext();
        this.placeId = placeId;
        // Captured here, but load re-reads both, so the values SDKContext holds at load time are
        // the ones used.
        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();
        mediationSettings = new HashMap<>();
    }

    public final void setMediationSetting(int firmId, TorvaNixMediationSetting setting) {
        mediationSettings.put(firmId, setting);
    }

    public final void setInterstitialListener(TorvaNixInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public final boolean isAdReady() {
        PlacementConfig entry = PlacementConfigManager.getInstance(this.appContext).getPlacementConfig(this.appId, this.placeId);
        if (entry != null) {
            // Ready requires a cached config, a placement under its limit, and a loaded waterfall
            // loader; any missing piece reports false.
            if (!PacingManager.isPlacementInPacing(this.placeId, entry) && this.loader != null) {
                return this.loader.isAdReady();
            }
        }
        return false;
    }

    public final void show() {
        // Show failures are reported through onInterstitialAdLoadFail, and with no listener set
        // they are dropped silently.
        PlacementConfig entry = PlacementConfigManager.getInstance(this.appContext).getPlacementConfig(this.appId, this.placeId);
        if (entry == null) {
            if (this.interstitialListener != null) {
                this.interstitialListener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001", "", ""));
            }
            return;
        }
        // Same PacingManager check as requestAd, so a placement that fails it reports 4003 at both
        // load and show.
        if (PacingManager.isPlacementInPacing(this.placeId, entry)) {
            if (this.interstitialListener != null) {
                this.interstitialListener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4003", "", ""));
            }
            return;
        }
        if (this.loader != null) {
            if (this.loader.show()) {
                // A show is counted toward the placement limit only when the waterfall loader
                // reports it actually displayed.
                PacingManager.updatePlacementShowTime(this.placeId);
            }
        } else if (this.interstitialListener != null) {
            // A missing waterfall loader gets the same code, 4001, as a missing config.
            this.interstitialListener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001", "", ""));
        }
    }

    public final void onResume() {
        if (this.loader != null) {
            this.loader.resumeAdapters();
        }
    }

    public final void onPause() {
        if (loader != null) {
            this.loader.pauseAdapters();
        }
    }

    /**
     * Tears down the adapters but keeps the waterfall loader object, whereas destroy also releases
     * the waterfall loader.
     */
    public final void onStop() {
        if (loader != null) {
            this.loader.destroyAdapters();
        }
    }

    public final void destroy() {
        if (loader != null) {
            this.loader.destroy();
            // Clearing the waterfall loader makes later show calls report failure 4001 and
            // isAdReady return false until the next load.
            this.loader = null;
        }
    }

    public final void load(final Map<String, String> customParams, TorvaNixInterstitialListener listener) {
        // Re-read so that ids set on SDKContext after construction are used for this load.
        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();

        // Checked before any config lookup; failure is reported as 3003.
        if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(placeId)) {
            listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("3003", "", ""));
            return;
        }

        final TorvaNixInterstitialListener listener2 = listener;
        PlacementConfig entry = PlacementConfigManager.getInstance(appContext).getPlacementConfig(appId, placeId);
        // The cached path needs a config, a global psid and a session id; if any of them is null,
        // the code falls through to a network request.
        if (entry != null && PlacementConfigManager.getPsid() != null && entry.getSessionId() != null) {
            // The ad is requested with the cached config before psid expiry is checked, so an
            // expired psid still serves this load.
            requestAd(entry, listener);

            if (PlacementConfigManager.isPsidExpired()) {
                SDKContext.refreshPsid(this.appContext, this.appId, this.appKey);
                LogUtil.debug(TAG, "psid过期。。。。");
                // the cached strategy was used for this load; refresh it in the background
                TaskManager.getInstance().runDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Runs 2000 ms later with a null callback, so its outcome never reaches
                        // this load's listener.
                        PlacementConfigManager.getInstance(appContext).requestPlacementConfig(appId, appKey, placeId, customParams, null);
                    }
                }, 2000);
            } else {
                LogUtil.debug(TAG, "psid不过期。。。。");
            }
        } else {
            if (entry == null) {
                LogUtil.debug(TAG, "psid无数据, 请求新策略。。。。");
            } else {
                LogUtil.debug(TAG, "placeStrategy无数据，请求新策略。。。。");
            }

            // The ad request waits on this config request; a failure goes straight to the listener
            // and no ad is requested.
            PlacementConfigManager.getInstance(appContext).requestPlacementConfig(appId, appKey, placeId, customParams, new PlacementConfigManager.Callback() {

                @Override
                public final void onSuccess(PlacementConfig entry) {
                    // A null config here still reaches requestAd, which reports it as 1002.
                    requestAd(entry, listener);
                }

                @Override
                public final void onFail(AdError error) {
                    if (listener2 != null) {
                        listener2.onInterstitialAdLoadFail(error);
                    }
                }
            });
        }
    }

    private String buildSign(PlacementConfig entry) {
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(entry.getPsId()).append("|||").append(entry.getSessionId()).append
                ("|||").append(entry.getGroId()).append("|||").append(DeviceUtil.getAndroidId(appContext)).append
                ("|||").append(DeviceUtil.getOsVersion()).append("|||").append("UA_3.4.3").append("|||")
                .append(System.currentTimeMillis());
        return EncryptUtil.encrypt(sbBuffer.toString(), "PLACEHOLDER_KEY_");
    }

    /**
     * Checks run in order: null config gives 1002, delivery off gives 3001, and a placement in
     * pacing gives 4003. The first check that fails ends the request, so no waterfall loader is
     * created.
     */
    private void requestAd(PlacementConfig entry, TorvaNixInterstitialListener listener) {
        if (entry == null) {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("1002", "", ""));
            }
            return;
        }
        LogUtil.debug(TAG, "check place status:[" + entry.isAdDeliveryOn() + "]");

        if (!entry.isAdDeliveryOn()) {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("3001", "", ""));
            }
            return;
        }

        if (PacingManager.isPlacementInPacing(placeId, entry)) {
            if (listener != null) {
                listener.onInterstitialAdLoadFail(
                        ErrorCode.getErrorCode("4003", "", ""));
            }
            return;
        }


        String secretKey = "PLACEHOLDER_KEY_";
        StringBuffer sbBuffer = new StringBuffer();
        // Joins psId, sessionId, groId, Android id, OS version, a fixed tag and the current time
        // in milliseconds with "|||". Because of the timestamp, the sign differs on every call.
        sbBuffer.append(entry.getPsId()).append("|||").append(entry.getSessionId()).append
                ("|||").append(entry.getGroId()).append("|||").append(DeviceUtil.getAndroidId(appContext)).append
                ("|||").append(DeviceUtil.getOsVersion()).append("|||").append("UA_3.4.3").append
                ("|||")
                .append(System.currentTimeMillis());
        // Encrypted with the key set just above; only the resulting sign is passed on.
        String sign = EncryptUtil.encrypt(sbBuffer.toString(), secretKey);

        LogUtil.debug(TAG, "request:[" + sign + "]");


        // Only one waterfall loader is kept: the previous one is destroyed before replacing it, so
        // show, isAdReady and the lifecycle calls always act on the latest load.
        if (loader != null) {
            loader.destroy();
        }
        // The waterfall loader gets the caller's original context through the weak reference, which may
        // already be cleared if that context was collected.
        loader = new InterstitialWaterfallLoader(contextRef.get());
        // Uses the listener given to load, not the interstitialListener field.
        loader.listener = listener;
        // The waterfall loader shares this map rather than a copy, so settings added after load are still
        // visible to it.
        loader.mediationSettings = mediationSettings;
        // The placement id, sign and config together drive this waterfall load.
        loader.load(placeId, sign, entry);
    }
}
