/*
 * Loads and shows a rewarded video for one unit id. loadAd either uses a cached placement config
 * (with psid and session id) at once or requests one and continues in its callback; both paths
 * meet in requestAd. requestAd checks delivery and pacing, builds an encrypted signature and
 * replaces the single RewardVideoWaterfallLoader held in the loader field. isReady and show
 * re-check the config and pacing before delegating to that loader, and the lifecycle methods
 * forward to it only while it is set. User data and mediation settings must be set before
 * requestAd builds the loader for them to reach it.
 */
package com.torvanix.rewardvideo.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.config.PlacementConfigManager;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.util.DeviceUtil;
import com.torvanix.core.util.EncryptUtil;
import com.torvanix.core.util.LogUtil;
import com.torvanix.core.util.StringUtil;
import com.torvanix.core.util.task.TaskManager;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RewardVideoLoader {

    /**
     * Used as the tag for every debug log line in this class.
     */
    public static final String TAG = RewardVideoLoader.class.getSimpleName();

    /**
     * Read only when requestAd builds a new loader, so a later setUserData call does not reach a
     * loader that already exists.
     */
    String userId, extraData;
    /**
     * Used only by show; load results go to the listener passed to loadAd instead.
     */
    TorvaNixRewardVideoListener listener;
    /**
     * Keyed by mediation id and handed to each new loader by reference.
     */
    HashMap<Integer, TorvaNixMediationSetting> mediationSettings;

    RewardVideoWaterfallLoader loader;
    /**
     * Held weakly, so activityRef.get() in requestAd can return null once the activity has been
     * collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The application context is used for config lookups and the device id, so these do not depend
     * on the activity.
     */
    private Context appContext;
    private String appId, appKey, unitId;

    /**
     * appId and appKey are captured here but read again on every loadAd.
     */
    public RewardVideoLoader(Activity activity, String _unitId) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.appContext = activity.getApplicationContext();
        this.unitId = _unitId;
        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();

        mediationSettings = new HashMap<>();
    }

    /**
     * HashMap.put replaces any earlier setting stored for the same mediation id.
     */
    public final void setMediationSetting(int mediationId, TorvaNixMediationSetting mediationSetting) {
        mediationSettings.put(mediationId, mediationSetting);
    }

    public final void setUserData(String userId, String extra) {
        this.userId = userId;
        this.extraData = extra;
    }

    public final void setListener(TorvaNixRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * True only when a placement config exists, the cap is not reached and the current loader
     * reports ready; false before any load or after destroy.
     */
    public final boolean isReady() {
        boolean isAdReady = false;
        PlacementConfig placementConfig = PlacementConfigManager.getInstance(appContext).getPlacementConfig(appId, unitId);
        if (placementConfig != null) {

            /**
             * 检查是否达到cap
             */
            if (!PacingManager.isPlacementInPacing(unitId, placementConfig) && loader != null) {
                isAdReady = loader.isReady();
            }
        }
        return isAdReady;
    }

    /**
     * Every failure path reports through onRewardedVideoAdPlayFailed when a listener is set; a
     * show is counted towards the cap only when the loader says it started.
     */
    public final void show() {
        PlacementConfig placementConfig = PlacementConfigManager.getInstance(appContext).getPlacementConfig(appId, unitId);
        if (placementConfig == null) {
            if (listener != null) {
                listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("4001", "", ""));
            }
        } else {
            /**
             * 检查是否达到cap
             */
            if (PacingManager.isPlacementInPacing(unitId, placementConfig)) {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("4003", "", ""));
                }
            } else {
                if (loader != null) {
                    if (loader.show()) {
                        // record
                        PacingManager.updatePlacementShowTime(unitId);
                    }
                } else if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("4001", "", ""));
                }
            }
        }
    }

    public final void onResume() {
        if (loader != null) {
            loader.onResume();
        }
    }

    public final void onPause() {
        if (loader != null) {
            loader.onPause();
        }
    }

    /**
     * clean is called rather than release and the field stays set, so isReady and show still
     * delegate to this loader after onStop.
     */
    public final void onStop() {
        if (loader != null) {
            loader.clean();
        }
    }

    /**
     * Nulling the loader makes isReady false and show report a failure until loadAd is called
     * again.
     */
    public final void destroy() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    public final void loadAd(final Map<String, String> network_local_settings, final TorvaNixRewardVideoListener _listener) {
        // Re-reading the keys lets values set in SDKContext after construction take effect on this
        // load.
        appId = SDKContext.getInstance().getAppId();
        appKey = SDKContext.getInstance().getAppKey();
        // An empty app id or unit id fails with "3003" before any config lookup or request.
        if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(unitId)) {
            _listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("3003", "", ""));
            return;
        }

        PlacementConfig placementConfig = PlacementConfigManager.getInstance(appContext).getPlacementConfig(appId, unitId);
        // The cached path needs a config, a global psid and a session id; the ad is then requested
        // at once from the cached config, whatever the psid expiry check below decides.
        if (placementConfig != null && PlacementConfigManager.getPsid() != null && placementConfig.getSessionId() != null) {
            requestAd(placementConfig, _listener);

            if (PlacementConfigManager.isPsidExpired()) {
                //request new psid
                SDKContext.refreshPsid(appContext, appId, appKey);
                LogUtil.debug(TAG, "psid过期。。。。");
                // request new strategy
                TaskManager.getInstance().runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlacementConfigManager.getInstance(appContext).requestPlacementConfig(appId, appKey, unitId, network_local_settings, null);
                    }
                }, 2000L);
            } else {
                LogUtil.debug(TAG, "psid不过期。。。。");
                // psid 没有过期
            }
        } else {
            // request new strategy
            if (placementConfig == null) {
                LogUtil.debug(TAG, "psid无数据, 请求新策略。。。。");
            } else {
                LogUtil.debug(TAG, "placeStrategy无数据，请求新策略。。。。");
            }
            // Without usable cached data the ad waits for the config request: success goes to
            // requestAd, which itself reports "1002" if the config is null.
            PlacementConfigManager.getInstance(appContext).requestPlacementConfig(appId, appKey, unitId, network_local_settings, new PlacementConfigManager.Callback() {
                @Override
                public void onSuccess(PlacementConfig config) {
                    requestAd(config, _listener);
                }

                @Override
                public void onFail(final AdError adError) {
                    // The listener is checked here, unlike the early "3003" return above.
                    if (_listener != null) {
                        _listener.onRewardedVideoAdFailed(adError);
                    }
                }
            });
        }
    }

    /**
     * Joins psid, session id, gro id, Android id, OS version, a fixed client tag and the current
     * time with "|||", e.g. "a|||b|||c|||d|||e|||f|||1700", then encrypts the whole string.
     */
    private String buildSignature(PlacementConfig placementConfig) {

        StringBuffer signatureStringbuilder = new StringBuffer();

        signatureStringbuilder.append(placementConfig.getPsId());
        signatureStringbuilder.append("|||");
        signatureStringbuilder.append(placementConfig.getSessionId());
        signatureStringbuilder.append("|||");
        signatureStringbuilder.append(placementConfig.getGroId());
        signatureStringbuilder.append("|||");
        signatureStringbuilder.append(DeviceUtil.getAndroidId(appContext));
        signatureStringbuilder.append("|||");
        signatureStringbuilder.append(DeviceUtil.getOsVersion());
        signatureStringbuilder.append("|||");
        signatureStringbuilder.append("UA_3.4.3");
        signatureStringbuilder.append("|||");
        // The millisecond timestamp makes two signatures built for the same config differ.
        signatureStringbuilder.append(System.currentTimeMillis());

        // Only the encrypted result leaves this method; the plain joined string is discarded.
        String signature = EncryptUtil.encrypt(signatureStringbuilder.toString(), "0123456789abecef");
        return signature;
    }

    private void requestAd(PlacementConfig placementConfig, final TorvaNixRewardVideoListener _listener) {
        if (placementConfig == null) {
            if (_listener != null) {
                _listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("1002", "", ""));
            }
        } else {
            LogUtil.debug(TAG, "check place status:[" + placementConfig.isAdDeliveryOn() + "]");
            // Delivery turned off fails with "3001" before pacing is checked or any loader is
            // touched.
            if (!placementConfig.isAdDeliveryOn()) {
                if (_listener != null) {
                    _listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("3001", "", ""));
                }
                return;
            }

            /**
             * 检查是否达到cap
             */
            if (PacingManager.isPlacementInPacing(unitId, placementConfig)) {
                if (_listener != null) {
                    _listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("4003", "", ""));
                }
                return;
            }

            // Built only after both checks pass, so a rejected request never reads the device id.
            String signature = buildSignature(placementConfig);

            LogUtil.debug(TAG, "request:["+signature+"]");

            // Only one loader is kept; the previous one is released before being replaced, so a
            // new load drops any ad already loaded.
            if (loader != null) {
                loader.release();
            }
            // The activity may be null here if it has already been collected; it is passed on
            // unchanged.
            loader = new RewardVideoWaterfallLoader(activityRef.get());
            // Empty or null user data is normalised to "" before it reaches the loader.
            loader.userId = TextUtils.isEmpty(userId) ? "" : userId;
            loader.customData = TextUtils.isEmpty(extraData) ? "" : extraData;
            // The loader reports to the loadAd listener, not to the one set with setListener.
            loader.listener = _listener;
            // The map is shared rather than copied, so settings added after this call are still
            // seen by the loader.
            loader.mediationSettings = mediationSettings;
            // Loading starts only after every field above is set on the new loader.
            loader.load(unitId, signature, placementConfig);
        }
    }
}
