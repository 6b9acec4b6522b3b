/*
 * Base for per-network ad managers. Subclasses report load, show, click and close events through
 * the protected on* methods, which update a per-type AdState and forward to one AdEventListener.
 * onAdStart arms a 30-second init timeout on a main-looper handler; onLoaded and that timeout both
 * end in onLoadComplete, which cancels it and uses isLoaded to tell the listener loaded or failed.
 * The same handler also shows, hides and clears one container shared by all managers, and runs
 * startTimeout's immediate load timeouts. isShown and loadStartTime are static, so every manager
 * writes the same values.
 */
package com.adsdk.core.base.ads.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.callback.AdEventListener;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.e.AdSlot.AdType;

import java.util.HashMap;

public abstract class AbstractAdManager {
    /**
     * Shared across managers: onAdShowed sets it and onAdClose clears it, whichever network the ad
     * came from.
     */
    public static boolean isShown = false;
    /**
     * One container for every subclass; getContainer makes it visible, and handler messages 2, 3
     * and 4 hide, show or clear it.
     */
    private static FrameLayout adContainer = null;
    public static AbstractAdManager currentManager = null;
    private static AdNetwork currentNetwork;
    /**
     * Per-type state, created on first use by getState.
     */
    private HashMap<AdType, AdState> stateMap = new HashMap<>();
    /**
     * Overwritten with the wall-clock time in ms by every manager's onAdStart.
     */
    public static long loadStartTime = 0;
    /**
     * Codes sent with the 30-second timeout report: videoCode for message 1, adCode for 8 and
     * bannerCode for 9.
     */
    protected int videoCode;
    protected int adCode;
    protected int bannerCode;
    private AdEventListener listener;
    /**
     * Created lazily by getHandler on the main looper, one per manager.
     */
    private Handler handler = null;
    private boolean initialized = false;

    static {
        currentNetwork = AdNetwork.Null;
    }

    public AbstractAdManager() {
    }

    /**
     * Needs a stored activity. The container is created once, filling the screen, and is made
     * visible again on every call.
     */
    protected static FrameLayout getContainer() {
        if (adContainer == null) {
            Activity activity = AdsController.getActivity();
            // Built with the application context and laid over the activity's existing content at
            // full size.
            adContainer = new FrameLayout(activity.getApplicationContext());
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            activity.addContentView(adContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Runs on every call, so callers get a visible container even after message 2 or 4 hid it.
        adContainer.setVisibility(View.VISIBLE);
        return adContainer;
    }

    public void hideContainer() {
        // Sent through the handler so the visibility change happens on the main thread, whatever
        // thread calls it.
        this.getHandler().sendEmptyMessage(2);
    }

    public void release() {
        // Message 4 later empties and hides the shared container and runs resetLoaded on the main
        // thread; currentManager is cleared at once.
        this.getHandler().sendEmptyMessage(4);
        currentManager = null;
    }

    public void resetLoaded() {
        this.initialized = false;
    }

    public void showContainer() {
        this.getHandler().sendEmptyMessage(3);
    }

    public AdState getState(AdType type) {
        AdState state;
        // Never returns null: an absent type gets a fresh AdState, which is stored for later
        // calls.
        if (this.stateMap.containsKey(type)) {
            state = this.stateMap.get(type);
        } else {
            state = new AdState();
            this.stateMap.put(type, state);
        }

        return state;
    }

    public abstract AdNetwork getChannel();

    private int getPriority(AdType type) {
        return 0;
    }

    protected void onAdTypeError(int adType, String error, AdType type) {
    }

    /**
     * A load starts: the type is loading until it loads or its 30-second init timeout (message 1
     * video, 8 AD, 9 banner, with the type's wire code in arg1) fires.
     */
    protected void onAdStart(AdType type) {
        this.getState(type).loading = true;
        loadStartTime = System.currentTimeMillis();
        this.getHandler().sendMessageDelayed(this.getHandler().obtainMessage(initTimeoutMessage(type), type.value + 1, 0), 30000L);
        if (this.listener != null) {
            this.listener.onStart(this.getChannel(), type);
        }
    }

    private static int initTimeoutMessage(AdType type) {
        // Any type other than Video and AD maps to 9, not only Banner. onAdStart and
        // onLoadComplete both use this, so the id scheduled and the id removed always match.
        return type == AdType.Video ? 1 : (type == AdType.AD ? 8 : 9);
    }

    protected void onAdClicked(AdType type, String message) {
        this.getState(type).clicked = true;
        if (this.listener != null) {
            this.listener.onClicked(this.getChannel(), type);
        }
    }

    protected void onAdShowed(AdType type) {
        isShown = true;
        if (this.listener != null) {
            this.listener.onShown(this.getChannel(), type);
        }

        // Drops a queued immediate load timeout from startTimeout for the same type, so an ad that
        // just showed is not reported as a load failure. Banner and other types have none to drop.
        switch (type) {
            case Video:
                this.getHandler().removeMessages(6);
                break;
            case AD:
                this.getHandler().removeMessages(5);
        }

        // Showing ends loading but leaves the 30-second init timeout armed; only onLoadComplete
        // cancels it.
        this.clearLoading(type);
    }

    protected void onLoadFailed(AdType type, String msg) {
        // Only the listener hears this; the loading flag is left as it is.
        if (this.listener != null) {
            this.listener.onLoadFailed(this.getChannel(), type, msg);
        }
    }

    protected void onAdStatus(AdType type, String message, int code) {
    }

    protected void onAdStatusDetail(AdType type, String message, int code, String detail) {
    }

    protected void onLoaded(AdType type) {
        // 100 passes isLoaded's threshold of 3, so onLoadComplete below tells the listener
        // onLoaded.
        this.getState(type).loadProgress = 100;
        this.clearLoading(type);
        this.onLoadComplete(type, false);
    }

    public void clearLoading(AdType type) {
        this.getState(type).loading = false;
    }

    protected void onAdError(int error, AdType type, String message) {
    }

    protected void onAdClose(AdType type, String message) {
        // Clears the shared isShown and marks this type closed; loading and loadProgress are left
        // as they were.
        isShown = false;
        this.getState(type).closed = true;
        if (this.listener != null) {
            this.listener.onClosed(this.getChannel(), type);
        }
    }

    protected void onAdInfo(AdType type, String message) {
    }

    protected void onAdNotice(AdType type, String message) {
    }

    protected void onAdReward(AdType type) {
        if (this.listener != null) {
            this.listener.onReward(this.getChannel(), type);
        }
    }

    protected void onAdFinished(AdType type) {
        if (this.listener != null) {
            this.listener.onFinished(this.getChannel(), type);
        }
    }

    public boolean isLoaded(AdType type) {
        // A fresh state has loadProgress 0 and is not loaded; onLoaded sets 100, and any value of
        // 3 or more counts.
        return this.getState(type).loadProgress >= 3;
    }

    public abstract boolean isReady(AdType type);

    public boolean isAvailable(AdType type) {
        return false;
    }

    public abstract boolean hasAd(AdType type);

    /**
     * Shows the network's ad of this type; AdsController asks only when isReady(type).
     */
    public abstract void show(AdType type);

    public void load() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void setBannerSize(int size) {
    }

    public void setPosition(int position) {
    }

    public void onConfigured(int flag) {
    }

    // Fires the load timeout for the given type right away.
    public void startTimeout(AdType type) {
        // Only AD and Video have a load timeout; Banner and other types do nothing. The message is
        // sent with no delay, so it runs on the next main-loop turn.
        switch (type) {
            case AD:
                this.getHandler().sendEmptyMessage(5);
                break;
            case Video:
                this.getHandler().sendEmptyMessage(6);
                break;
            default:
                break;
        }
    }

    protected int getGravity(int position) {
        // Positions 1 to 9 read like a 3x3 grid row by row, from top-left to bottom-right; 8 and
        // any unknown value give bottom-center.
        int gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        switch (position) {
            case 1:
                gravity = Gravity.TOP|Gravity.LEFT;
                return gravity;
            case 2:
                gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                return gravity;
            case 3:
                gravity = Gravity.TOP|Gravity.RIGHT;
                return gravity;
            case 4:
                gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
                return gravity;
            case 5:
                gravity = Gravity.CENTER;
                return gravity;
            case 6:
                gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                return gravity;
            case 7:
                // Case 7 has no return and falls through to the shared return, giving BOTTOM|LEFT;
                // 8 and default return the unchanged bottom-center.
                gravity = Gravity.BOTTOM|Gravity.LEFT;
            case 8:
            default:
                return gravity;
            case 9:
                gravity = Gravity.BOTTOM|Gravity.RIGHT;
                return gravity;
        }
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private Handler getHandler() {
        if (this.handler == null) {
            // Every message is handled on the main thread, so the view and AdState changes made
            // here happen there.
            this.handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    AdType type;
                    switch (msg.what) {
                        // Cases 1, 8 and 9 are the init timeouts armed by onAdStart. Each marks
                        // the type timed out, ends the load through onLoadComplete and reports the
                        // error with the matching code.
                        case 1:
                            type = AdType.Parse(msg.arg1);
                            AbstractAdManager.this.getState(type).timedOut = true;
                            AppLog.logMessage("[Video]" + AbstractAdManager.this.getChannel().GetName() + " > " + type.name() + " 初始化超时");
                            // onLoadComplete decides by isLoaded, so a type whose loadProgress
                            // reached 3 without onLoaded is still reported as loaded here.
                            AbstractAdManager.this.onLoadComplete(type, false);
                            AdDispatcher.getInstance().reportError(AbstractAdManager.this.getChannel(), AbstractAdManager.this.videoCode, type.name() + " Init Timeout(30s)");
                            break;
                        case 2:
                            if (AbstractAdManager.adContainer != null) {
                                AbstractAdManager.adContainer.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            if (AbstractAdManager.adContainer != null) {
                                AbstractAdManager.adContainer.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 4:
                            if (AbstractAdManager.adContainer != null) {
                                // Empties the shared container, so release on any manager removes
                                // every network's views.
                                AbstractAdManager.adContainer.removeAllViews();
                                AbstractAdManager.adContainer.setVisibility(View.GONE);
                            }

                            // resetLoaded only clears initialized; stateMap and loadProgress are
                            // kept, so isLoaded can still be true after release.
                            AbstractAdManager.this.resetLoaded();
                            break;
                        // Cases 5 and 6 come from startTimeout. They report load-time-out and
                        // clear loading, but leave loadProgress and timedOut alone.
                        case 5:
                            AbstractAdManager.this.onLoadFailed(AdType.AD, "load-time-out");
                            AbstractAdManager.this.clearLoading(AdType.AD);
                            break;
                        case 6:
                            AbstractAdManager.this.onLoadFailed(AdType.Video, "load-time-out");
                            AbstractAdManager.this.clearLoading(AdType.Video);
                            break;
                        case 8:
                            type = AdType.Parse(msg.arg1);
                            AbstractAdManager.this.getState(type).timedOut = true;
                            AppLog.logMessage("[Ad]" + AbstractAdManager.this.getChannel().GetName() + " > " + type.name() + " 初始化超时");
                            AbstractAdManager.this.onLoadComplete(type, false);
                            AdDispatcher.getInstance().reportError(AbstractAdManager.this.getChannel(), AbstractAdManager.this.adCode, type.name() + " Init Timeout(30s)");
                            break;
                        case 9:
                            type = AdType.Parse(msg.arg1);
                            AbstractAdManager.this.getState(type).timedOut = true;
                            AppLog.logMessage("[Banner]" + AbstractAdManager.this.getChannel().GetName() + " > " + type.name() + " 初始化超时");
                            AbstractAdManager.this.onLoadComplete(type, false);
                            AdDispatcher.getInstance().reportError(AbstractAdManager.this.getChannel(), AbstractAdManager.this.bannerCode, type.name() + " Init Timeout(30s)");
                    }

                    super.handleMessage(msg);
                }
            };
        }

        return this.handler;
    }

    /**
     * Ends the type's load: its init timeout is dropped and the listener hears whether it loaded.
     */
    protected void onLoadComplete(AdType type, boolean success) {
        // Removes every pending message with this id, so Banner and the other types that share 9
        // lose their timeouts together.
        this.getHandler().removeMessages(initTimeoutMessage(type));
        // The result comes from isLoaded, not from success. After onLoaded, loadProgress 100 gives
        // onLoaded; after a timeout with progress 0, it gives onLoadFailed with init-time-out.
        if (this.listener != null) {
            if (this.isLoaded(type)) {
                this.listener.onLoaded(this.getChannel(), type);
            } else {
                this.listener.onLoadFailed(this.getChannel(), type, "init-time-out");
            }
        }
    }

    private boolean canShow(AdType type) {
        return false;
    }

    /**
     * A non-static inner class, so each AdState belongs to the manager that created it.
     */
    public class AdState {
        public boolean loading = false;
        public int loadProgress = 0;
        public boolean ready = false;
        public boolean timedOut = false;
        public boolean clicked = false;
        public boolean closed = false;

        public AdState() {
        }
    }
}
