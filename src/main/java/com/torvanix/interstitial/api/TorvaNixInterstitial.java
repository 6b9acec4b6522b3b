/*
 * Wraps one InterstitialLoader for a single unit id and gates load, readiness and show on three
 * checks: the SDK context has a context, an app id and an app key, and the status manager does not
 * report status 2. load reports a failed check through the listener, replays
 * onInterstitialAdLoaded when an ad is already ready, and otherwise starts one loader request at a
 * time, posting each loader callback to the public listener on the main thread. The flags adLoaded
 * and loading are the shared state: load sets them, show clears adLoaded, and isAdReady combines
 * adLoaded with the loader's own readiness. Lifecycle calls pass straight to the loader.
 */
package com.torvanix.interstitial.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.common.SDKConstants;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.common.SDKStatusManager;
import com.torvanix.interstitial.loader.InterstitialLoader;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TorvaNixInterstitial {
    public static String TAG = TorvaNixInterstitial.class.getSimpleName();
    /**
     * Set true only after the loader reports a successful load, and cleared by show. isAdReady
     * needs it as well as the loader's readiness, so an ad the loader holds without a success
     * callback here is not counted.
     */
    boolean adLoaded;
    Map<String, String> customExtra;
    InterstitialLoader loader;
    /**
     * Blocks overlapping loader requests. Only the success and fail callbacks clear it, so until
     * one of them arrives, further load calls do nothing.
     */
    boolean loading;
    /**
     * Held weakly, so load fails with "context is null" once the context has been collected.
     */
    public WeakReference<Context> mContextWeakReference;
    public TorvaNixInterstitialListener mTorvaNixInterstitialListener;
    public String mUnitid;

    public TorvaNixInterstitial(Context context, String unitId) {
        this.mContextWeakReference = new WeakReference<>(context);
        this.mUnitid = unitId;
        // One loader per instance, bound to the same context and unit id. Every later call goes
        // through it.
        this.loader = new InterstitialLoader(context, unitId);
    }

    public void setCustomExtra(Map<String, String> customExtra) {
        // Read only when load actually starts a loader request. It is not used when an ad is
        // already ready or a request is in flight.
        this.customExtra = customExtra;
    }

    public void load() {
        // The start is logged before any check, so calls that fail a check are logged too.
        TorvaNixSDK.apiLog(this.mUnitid, SDKConstants.ApiLog.INTERSTITIAL, SDKConstants.ApiLog.LOAD,
                SDKConstants.ApiLog.STATUS_START, "");
        // The checks run in order: SDK init, then context, then status. The first one that fails
        // decides the error.
        if (SDKContext.getInstance().getContext() == null || TextUtils.isEmpty(SDKContext.getInstance().getAppId()) || TextUtils.isEmpty(SDKContext.getInstance().getAppKey())) {
            if (this.mTorvaNixInterstitialListener != null) {
                // These check failures call the listener directly on the caller's thread.
                // Callbacks driven by the loader are posted to the main thread instead.
                this.mTorvaNixInterstitialListener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("9999", "", "sdk init error"));
            }
            Log.e(TAG, "SDK init error!");
        } else if (this.mContextWeakReference.get() == null) {
            if (this.mTorvaNixInterstitialListener != null) {
                this.mTorvaNixInterstitialListener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("9999", "", "context is null"));
            }
            Log.e(TAG, "Context is null!");
        } else if (SDKStatusManager.getInstance(SDKContext.getInstance().getContext()).getStatus() == 2) {
            AdError errorCode = ErrorCode.getErrorCode("9992", "", "");
            if (this.mTorvaNixInterstitialListener != null) {
                this.mTorvaNixInterstitialListener.onInterstitialAdLoadFail(errorCode);
            }
            Log.e(TAG, errorCode.getDesc());
        } else if (isAdReady()) {
            SDKContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                        TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdLoaded();
                    }
                }
            });
        } else if (!this.loading) {
            this.loading = true;
            // The wrapper reads mTorvaNixInterstitialListener only when each posted runnable runs,
            // so a listener set after load starts still gets later events.
            this.loader.load(this.customExtra, new TorvaNixInterstitialListener() {
                @Override
                public final void onInterstitialAdLoaded() {
                    // loading is cleared on the callback's thread before the post, so a load
                    // called from the delivered callback is not blocked by this request.
                    TorvaNixInterstitial.this.loading = false;
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdLoaded();
                            }
                        }
                    });
                    // Lets isAdReady return true from now on, provided the loader also reports
                    // ready.
                    TorvaNixInterstitial.this.adLoaded = true;
                }

                @Override
                public final void onInterstitialAdLoadFail(final AdError adError) {
                    // A failed load clears only loading and leaves adLoaded as it was.
                    TorvaNixInterstitial.this.loading = false;
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdLoadFail(adError);
                            }
                        }
                    });
                }

                // The video, close, click and show events do not touch any state. Each one is just
                // posted to the main thread, with a null check on the listener.
                @Override
                public final void onInterstitialAdVideoStart() {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdVideoStart();
                            }
                        }
                    });
                }

                @Override
                public final void onInterstitialAdVideoEnd() {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdVideoEnd();
                            }
                        }
                    });
                }

                @Override
                public final void onInterstitialAdVideoError(final AdError adError) {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdVideoError(adError);
                            }
                        }
                    });
                }

                @Override
                public final void onInterstitialAdClose() {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdClose();
                            }
                        }
                    });
                }

                @Override
                public final void onInterstitialAdClicked() {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdClicked();
                            }
                        }
                    });
                }

                @Override
                public final void onInterstitialAdShow() {
                    SDKContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (TorvaNixInterstitial.this.mTorvaNixInterstitialListener != null) {
                                TorvaNixInterstitial.this.mTorvaNixInterstitialListener.onInterstitialAdShow();
                            }
                        }
                    });
                }
            });
        }
    }

    public void addSetting(int firmId, TorvaNixMediationSetting torvaNixMediationSetting) {
        // Settings go straight to the loader, keyed by firm id. This class keeps no copy.
        this.loader.setMediationSetting(firmId, torvaNixMediationSetting);
    }

    public void setAdListener(TorvaNixInterstitialListener torvaNixInterstitialListener) {
        this.mTorvaNixInterstitialListener = torvaNixInterstitialListener;
        if (this.loader != null) {
            // The listener is handed to the loader as well as stored here. In load, the loader
            // also receives the wrapper listener.
            this.loader.setInterstitialListener(this.mTorvaNixInterstitialListener);
        }
    }

    public boolean isAdReady() {
        // Starts false, so a failed SDK or status check returns false.
        boolean ready = false;
        TorvaNixSDK.apiLog(this.mUnitid, SDKConstants.ApiLog.INTERSTITIAL, SDKConstants.ApiLog.IS_READY,
                SDKConstants.ApiLog.STATUS_START, "");
        if (SDKContext.getInstance().getContext() == null || TextUtils.isEmpty(SDKContext.getInstance().getAppId()) || TextUtils.isEmpty(SDKContext.getInstance().getAppKey())) {
            Log.e(TAG, "SDK init error!");
        } else if (SDKStatusManager.getInstance(SDKContext.getInstance().getContext()).getStatus() == 2) {
            Log.e(TAG, ErrorCode.getErrorCode("9992", "", "").getDesc());
        } else {
            // Example: with adLoaded true but loader.isAdReady() false, the result is false. Both
            // must hold.
            ready = this.adLoaded && this.loader.isAdReady();
        }
        return ready;
    }

    /**
     * Show failures are only logged. The listener gets no callback for them.
     */
    public void show() {
        TorvaNixSDK.apiLog(this.mUnitid, SDKConstants.ApiLog.INTERSTITIAL, SDKConstants.ApiLog.SHOW,
                SDKConstants.ApiLog.STATUS_START, "");
        if (SDKContext.getInstance().getContext() == null || TextUtils.isEmpty(SDKContext.getInstance().getAppId()) || TextUtils.isEmpty(SDKContext.getInstance().getAppKey())) {
            Log.e(TAG, "Show error: SDK init error!");
        } else if (SDKStatusManager.getInstance(SDKContext.getInstance().getContext()).getStatus() == 2) {
            AdError errorCode = ErrorCode.getErrorCode("9992", "", "");
            Log.e(TAG, "Show error:" + errorCode.getDesc());
        } else if (!this.loader.isAdReady()) {
            Log.e(TAG, "Show error: Ad is not ready!");
        } else {
            // Cleared before showing, so isAdReady turns false and the next load starts a new
            // request rather than replaying the loaded callback.
            this.adLoaded = false;
            this.loader.show();
        }
    }

    public void clean() {
        // clean maps to the loader's onStop, not to a separate clean step.
        this.loader.onStop();
    }

    public void onPause() {
        this.loader.onPause();
    }

    public void onResume() {
        this.loader.onResume();
    }

    public void onDestory() {
        // onDestory forwards to the loader's destroy.
        this.loader.destroy();
    }
}
