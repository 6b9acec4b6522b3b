/*
 * Runs an interstitial waterfall for one placement: it keeps the unit groups that are not capped
 * or pacing-limited, requests ads from them one batch at a time, and passes the first successful
 * load, or a single final failure, to the public listener. load sets up the request state and
 * calls loadAdapters, which creates an adapter for each unit group in the batch, sends its
 * tracking, arms a LoadTimeoutTask and starts the ad request. Every result comes back through
 * adapterListener, where it is counted in loadedCount; once a batch is fully answered without a
 * success, the next batch starts, until the list runs out. Loaded adapters are kept in adapters,
 * which isAdReady, show, pause, resume and destroyAdapters walk in waterfall order. destroy sets
 * released, so load results that arrive later are dropped.
 */
package com.torvanix.interstitial.loader;

import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixNetworkType;
import com.torvanix.caps.CapsManager;
import com.torvanix.caps.PacingManager;
import com.torvanix.core.AdEventLogger;
import com.torvanix.core.common.Const;
import com.torvanix.core.net.TrackLoader;
import com.torvanix.core.track.TrackingInfo;
import com.torvanix.core.util.task.TaskManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.interstitial.loader2.CustomInterstitialLoader;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one load request at a time; each call to load resets the counters and the
 * reported flags.
 */
public final class InterstitialWaterfallLoader {
    /**
     * Per-network settings, looked up by a unit group's firmId when its ad is requested; when
     * null, no setting is passed.
     */
    Map<Integer, TorvaNixMediationSetting> mediationSettings;
    private String placementId;
    private String requestId;
    TorvaNixInterstitialListener listener;
    private PlacementConfig requestConfig;
    /**
     * Adapters that loaded successfully, keyed by placementId followed directly by ugId (plain
     * string concatenation).
     */
    private HashMap<String, CustomInterstitialAdapter> adapters;
    /**
     * Pending timeout task for each ugId; it is cancelled when that unit group answers, or on
     * destroy.
     */
    private HashMap<String, Runnable> timeoutTasks;
    /**
     * Wall-clock start time in milliseconds for each ugId, taken just before its ad request.
     */
    private HashMap<String, Long> startTimes;
    /**
     * Maps a ugId to whether its load result (success, failure or timeout) has already been
     * reported; load resets it to false for every filtered unit group. It is package-visible so
     * that LoadTimeoutTask can read it.
     */
    HashMap<String, Boolean> reportedGroups;
    /**
     * Set by destroy. The load callbacks do nothing once it is true, but the show, click, close
     * and video callbacks are still forwarded.
     */
    private boolean released;
    /**
     * The caller's context is held weakly and is used only to start ad requests; tracking, caps
     * and timers use the application context so that they do not keep the caller alive.
     */
    private WeakReference<Context> contextRef;
    private Context appContext;

    protected InterstitialWaterfallLoader(Context context) {
        contextRef = new WeakReference<>(context);
        appContext = context.getApplicationContext();
        adapters = new HashMap<>();
        timeoutTasks = new HashMap<>();
        startTimes = new HashMap<>();
        released = false;
    }

    private void setListener(TorvaNixInterstitialListener listener) {
        this.listener = listener;
    }

    private void setMediationSettings(Map<Integer, TorvaNixMediationSetting> mediationSettings) {
        this.mediationSettings = mediationSettings;
    }

    /**
     * A single listener shared by every adapter of this loader: the load results drive the
     * waterfall, and the other callbacks send tracking and relay display events to the public
     * listener.
     */
    CustomInterstitialListener adapterListener = new CustomInterstitialListener() {
        @Override
        public final void onInterstitialAdLoaded(final CustomInterstitialAdapter adapter) {
            if (!released) {
                // Successes are counted too, but once loadFinished is set no further batch is
                // started.
                loadedCount++;
                // Report "load.succ"
                Runnable task = timeoutTasks.get(adapter.getGroupId().toString());
                if (null != task) {
                    TaskManager.getInstance().cancel(task);
                }
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                // Each unit group is reported only once. If its timeout already fired and marked
                // the group, a late success is not reported again, but the adapter is still stored
                // and can still complete the load.
                if (reportedGroups.containsKey(adapter.getGroupId().toString())
                        && !reportedGroups.get(adapter.getGroupId().toString())) {
                    new TrackLoader(appContext, trackingInfo, 2, 0).start(0, null);
                    reportedGroups.put(adapter.getGroupId().toString(), true);
                    adapter.log(Const.LogKey.LOAD, Const.LogKey.SUCCESS, "");
                    AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.LOAD, Const.LogKey.SUCCESS, "");
                }

                if (null != adapters) {
                    adapters.put(placementId + adapter.getGroupId().toString(), adapter);
                }
                // Only the first success of a load reaches the listener; later successes are just
                // stored so that show can use them.
                if (!loadFinished) {
                    loadFinished = true;
                    if (null != listener) {
                        listener.onInterstitialAdLoaded();
                    }
                }
            }
        }

        @Override
        public final void onInterstitialAdLoadFail(final CustomInterstitialAdapter adapter, final AdError errorCode) {
            if (!released) {
                // A null adapter comes from a failed adapter creation or request; it still counts
                // toward the batch below. A unit group whose result (or timeout) was already
                // counted is not counted again.
                boolean answered = null != adapter && Boolean.TRUE.equals(reportedGroups.get(adapter.getGroupId().toString()));
                if (null != adapter) {
                    Runnable task = timeoutTasks.get(adapter.getGroupId().toString());
                    if (null != task) {
                        TaskManager.getInstance().cancel(task);
                    }
                    // Report "load.fail"
                    TrackingInfo trackingInfo = adapter.getTrackingInfo();
                    // The first result for a group is reported with the network's platform code
                    // and message, or empty strings when they are absent; a timeout also arrives
                    // here, carrying its own error.
                    if (reportedGroups.containsKey(adapter.getGroupId().toString())
                            && !reportedGroups.get(adapter.getGroupId().toString())) {
                        trackingInfo.setExtraInfo("", "", "", errorCode != null ? errorCode.getPlatformCode() == null ? "" : errorCode.getPlatformCode() : "",
                                errorCode != null ? errorCode.getPlatformMSG() == null ? "" : errorCode.getPlatformMSG() : "", "", "", "0");
                        new TrackLoader(appContext, trackingInfo, 3, 0).start(0, null);
                        reportedGroups.put(adapter.getGroupId().toString(), true);
                        adapter.log(Const.LogKey.LOAD, Const.LogKey.FAIL, errorCode != null ? errorCode.printStackTrace() : "");
                        AdEventLogger.logAdSourceEvent(adapter.getTrackingInfo(), Const.LogKey.LOAD, Const.LogKey.FAIL, errorCode != null ? errorCode.printStackTrace() : "");
                    }
                }

                // Counting and batch advance run under the loader's lock, the same lock
                // LoadTimeoutTask holds, so a timeout and a failure callback run this block one at
                // a time.
                synchronized (InterstitialWaterfallLoader.this) {
                    if (answered) {
                        return;
                    }
                    loadedCount++;
                    // A batch is done once every unit group started so far has answered. Example
                    // with 5 units, batch size 2 and no success: counts of 2 and 4 start batches
                    // at index 2 and index 4, and a count of 5 reaches min(6, 5) = 5 and ends the
                    // load.
                    if (!loadFinished && loadedCount >= Math.min(startIndex + batchSize, units.size())) {
                        if (loadedCount < units.size()) {
                            loadAdapters(units, requestConfig, placementId, requestId, startIndex + batchSize, batchSize);
                        } else {
                            loadFinished = true;
                            // The error of the last failure is passed on; if there is none, code
                            // 4001 is used.
                            if (null != errorCode) {
                                if (null != listener) {
                                    listener.onInterstitialAdLoadFail(errorCode);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001", "", ""));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void onInterstitialAdVideoStart(CustomInterstitialAdapter adapter) {
            if (null != adapter) {
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                new TrackLoader(appContext, trackingInfo, 8, 0).start(0, null);
                if (null != listener) {
                    listener.onInterstitialAdVideoStart();
                }
            }
        }

        @Override
        public final void onInterstitialAdVideoEnd(CustomInterstitialAdapter adapter) {
            if (null != adapter) {
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                new TrackLoader(appContext, trackingInfo, 9, 0).start(0, null);
                if (null != listener) {
                    listener.onInterstitialAdVideoEnd();
                }
            }
        }

        @Override
        public final void onInterstitialAdVideoError(final CustomInterstitialAdapter adapter, final AdError errorCode) {
            if (null != adapter) {
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                new TrackLoader(appContext, trackingInfo, 8, 0).start(0, null);
                if (null != listener) {
                    listener.onInterstitialAdVideoError(errorCode);
                }
            }
        }

        // The listener hears about the close before the adapter is logged and cleaned; the adapter
        // stays in adapters afterwards.
        @Override
        public final void onInterstitialAdClose(final CustomInterstitialAdapter adapter) {
            if (null != adapter) {
                if (null != listener) {
                    listener.onInterstitialAdClose();
                }
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                adapter.log(Const.LogKey.CLOSE, Const.LogKey.SUCCESS, "");
                AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.CLOSE, Const.LogKey.SUCCESS, "");
                adapter.clean();
            }
        }

        @Override
        public final void onInterstitialAdClicked(final CustomInterstitialAdapter adapter) {
            if (null != adapter) {
                adapter.log(Const.LogKey.CLICK, Const.LogKey.SUCCESS, "");
                AdEventLogger.logAdSourceEvent(adapter.getTrackingInfo(), Const.LogKey.CLICK, Const.LogKey.SUCCESS, "");
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                new TrackLoader(appContext, trackingInfo, 6, 0).start(0, null);
                if (null != listener) {
                    listener.onInterstitialAdClicked();
                }
            }
        }

        @Override
        public final void onInterstitialAdShow(final CustomInterstitialAdapter adapter) {
            if (null != adapter) {
                adapter.log(Const.LogKey.SHOW, Const.LogKey.SUCCESS, "");
                AdEventLogger.logAdSourceEvent(adapter.getTrackingInfo(), Const.LogKey.SHOW, Const.LogKey.SUCCESS, "");
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                new TrackLoader(appContext, trackingInfo, 4, 0).start(0, null);
                if (null != listener) {
                    listener.onInterstitialAdShow();
                }
            }
        }
    };

    /**
     * The filtered unit groups of the current load in waterfall order, together with the start
     * index and size of the batch in flight.
     */
    private List<PlacementConfig.UnitGroup> units;
    private int startIndex;
    private int batchSize;
    /**
     * Set once the listener has been told of a success or of the final failure; no batch starts
     * after that.
     */
    private boolean loadFinished;
    /**
     * Results counted for this load: successes, failures, timeouts, and unit groups whose adapter
     * could not be created or started.
     */
    private int loadedCount;

    /**
     * Starts a load: filters the unit groups, limits how many are requested, resets the reported
     * flags and starts the first batch at index 0.
     */
    protected final void load(String placementId, String requestId, PlacementConfig requestConfig) {
        this.requestConfig = requestConfig;
        this.placementId = placementId;
        this.requestId = requestId;
        this.loadFinished = false;
        this.loadedCount = 0;

        // The list is empty when the placement cap has been reached or every unit group is capped
        // or pacing-limited; code 2003 is then reported.
        List<PlacementConfig.UnitGroup> units = filterUnits(requestConfig, placementId);
        if (null == units || units.size() == 0) {
            listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("2003", "", ""));
            return;
        }

        // The batch size is the configured number of parallel requests, bounded by the length of
        // the filtered list and by the placement shows left. Example: reqUgNum 3, 5 units and 1
        // show left this hour give 1.
        int reqNumber = Math.min(requestConfig.getReqUgNum(), units.size());

        // get cap
        int remainCount = getRemainingCount(requestConfig, placementId);
        // A value of -1 means there is no placement cap, so the count is left unchanged.
        if (remainCount >= 0) {
            reqNumber = Math.min(reqNumber, remainCount);
        }

        // With nothing to request, code 2003 goes to the video error callback and no adapter is
        // created.
        if (reqNumber == 0) {
            if (null != listener) {
                listener.onInterstitialAdVideoError(ErrorCode.getErrorCode("2003", "", ""));
            }
            return;
        }

        if (null != units) {
            if (null != reportedGroups) {
                reportedGroups.clear();
            } else {
                reportedGroups = new HashMap<>();
            }
            // Only filtered unit groups get a flag; the timeout and result lookups use the same
            // ugIds.
            for (PlacementConfig.UnitGroup unitGroup : units) {
                reportedGroups.put(unitGroup.ugId, false);
            }
        }

        this.loadAdapters(units, requestConfig, placementId, requestId, 0, reqNumber);
    }

    /**
     * Starts one batch: units from startIndex to startIndex + batchSize - 1, stopping at the end
     * of the list. Later batches are started from the failure path with the same list and batch
     * size.
     */
    private void loadAdapters(List<PlacementConfig.UnitGroup> units, PlacementConfig requestConfig, String placementId, String requestId, int startIndex, int batchSize) {
        this.startIndex = startIndex;
        this.batchSize = batchSize;
        this.units = units;

        // The network types of the whole filtered list, not only this batch, joined with commas;
        // for example, three units give three entries. Every tracking record carries this string.
        String groNetworkType = "";
        for (int i = 0; i < this.units.size(); i++) {
            if (i > 0) {
                groNetworkType += ",";
            }
            groNetworkType += TorvaNixNetworkType.parseNetworkType(this.units.get(i).firmId);
        }

        for (int i = startIndex; i < startIndex + batchSize; i++) {
            try {
                // The last batch may be shorter than batchSize.
                if (i >= units.size()) {
                    break;
                }

                final PlacementConfig.UnitGroup unitGroup = units.get(i);
                if (null == unitGroup) {
                    continue;
                }

                CustomInterstitialAdapter adapter = CustomInterstitialLoader.createAdapter(unitGroup);
                // A unit group with no adapter is counted as a failure at once, so the batch can
                // still complete.
                if (adapter == null) {
                    AdError error = ErrorCode.getErrorCode("2002", "", "");
                    adapterListener.onInterstitialAdLoadFail(null, error);
                    continue;
                }

                // 获取caps
                CapsManager.CapsInfo capacity = CapsManager.getInstance(appContext).queryCaps(placementId, new String[]{unitGroup.ugId});

                // Tracking for this unit group: level is its index in the filtered waterfall, the
                // request number is the batch size, and the show counts come from the caps just
                // queried.
                TrackingInfo trackingInfo = new TrackingInfo();
                trackingInfo.setPlacementId(placementId);
                trackingInfo.setRequestId(requestId);
                trackingInfo.setGroupId(requestConfig.getGroId());
                trackingInfo.setUnitGroupId(unitGroup.ugId);
                trackingInfo.setNetworkFirmId(unitGroup.firmId);
                trackingInfo.setVideoFlag(unitGroup.isVideo() + "");
                trackingInfo.setFormat("3");
                trackingInfo.setLevel(i);
                trackingInfo.setUnitGroupContent(unitGroup.content);
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", "0");
                trackingInfo.setPsid(this.requestConfig.getPsId());
                trackingInfo.setSessionId(this.requestConfig.getSessionId());
                trackingInfo.setHourShowCount(capacity.getUnitGroupHourShowCount(unitGroup.ugId));
                trackingInfo.setDayShowCount(capacity.getUnitGroupDayShowCount(unitGroup.ugId));
                trackingInfo.setNetworkList(groNetworkType);
                trackingInfo.setRequestNum(batchSize);
                trackingInfo.setRefresh("0");

                new TrackLoader(appContext, trackingInfo, 1, 0).start(0, null);
                // Result callbacks use the group id set here to find the timeout task and the
                // reported flag.
                adapter.setGroupId(unitGroup.ugId);
                adapter.setTrackingInfo(trackingInfo);
                adapter.log(Const.LogKey.REQUEST, Const.LogKey.START, "");
                AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.REQUEST, Const.LogKey.SUCCESS, "");

                // 设置 超时-同时开启
                LoadTimeoutTask runnable = new LoadTimeoutTask(this, unitGroup, adapter);
                // The timeout is armed before the request, so a network that never answers still
                // counts as a failure after the unit group's timeout.
                TaskManager.getInstance().runDelayed(runnable, unitGroup.getTimeout());
                timeoutTasks.put(unitGroup.ugId, runnable);
                // start
                TorvaNixMediationSetting mediationSetting = null;
                // Settings are optional; null is passed when none are given for this network.
                if (mediationSettings != null) {
                    mediationSetting = mediationSettings.get(unitGroup.firmId);
                }

                startTimes.put(unitGroup.ugId, System.currentTimeMillis());
                // The weakly held context may already have been collected, in which case null is
                // passed.
                CustomInterstitialLoader.loadAd(contextRef.get(), adapter, unitGroup, mediationSetting, adapterListener);
            } catch (Exception e) {
                // Any exception while preparing or starting one unit group counts as a failure for
                // it, with the exception message as detail, and the loop moves on to the next unit
                // group.
                adapterListener.onInterstitialAdLoadFail(null, ErrorCode.getErrorCode("2002", "", e.getMessage()));
            }
        }
    }

    /**
     * Arms a LoadTimeoutTask with the unit group's timeout and returns it so that it can be
     * cancelled.
     */
    private Runnable createTimeoutTask(CustomInterstitialAdapter adapter, PlacementConfig.UnitGroup unitGroup) {
        LoadTimeoutTask runnable = new LoadTimeoutTask(this, unitGroup, adapter);
        TaskManager.getInstance().runDelayed(runnable, unitGroup.getTimeout());
        return runnable;
    }

    /**
     * Filters again with the current caps and pacing, so a loaded unit group that has since
     * reached its cap is skipped; returns true if any remaining unit group has a ready adapter.
     */
    protected final boolean isAdReady() {
        if (null == requestConfig) {
            return false;
        }
        List<PlacementConfig.UnitGroup> units = filterUnits(requestConfig, placementId);
        if (null == units || units.size() == 0) {
            return false;
        }

        for (PlacementConfig.UnitGroup unitGroup : units) {
            CustomInterstitialAdapter adapter = adapters.get(placementId + unitGroup.ugId);
            if (null != adapter && adapter.isAdReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the first ready adapter in waterfall order, after recording the show in the caps and
     * pacing managers. The early exits report through the load-failure callback, with code 4001 or
     * 2003.
     */
    protected final boolean show() {
        if (null == requestConfig) {
            listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001", "", ""));
            return false;
        }
        List<PlacementConfig.UnitGroup> units = filterUnits(requestConfig, placementId);
        if (null == units || units.size() <= 0) {
            listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("2003", "", ""));
            return false;
        }
        if (adapters.size() == 0) {
            listener.onInterstitialAdLoadFail(ErrorCode.getErrorCode("4001", "", ""));
            return false;
        }

        for (PlacementConfig.UnitGroup unitGroup : units) {
            CustomInterstitialAdapter adapter = adapters.get(placementId + unitGroup.ugId);
            if (null != adapter && adapter.isAdReady()) {
                CapsManager.getInstance(appContext).recordShow(placementId, unitGroup.ugId);
                PacingManager.getInstance().updateUnitGroupShowTime(placementId, unitGroup.ugId);
                adapter.show();
                return true;
            }
        }
        // If adapters exist but none is ready, it returns false without calling the listener.
        return false;
    }

    /**
     * Cleans only the adapters of the current list, then empties the whole map.
     */
    protected final void destroyAdapters() {
        if (null != units) {
            for (PlacementConfig.UnitGroup unitGroup : units) {
                CustomInterstitialAdapter adapter = adapters.get(placementId + unitGroup.ugId);
                if (null != adapter) {
                    adapter.clean();
                }
            }
        }
        adapters.clear();
    }

    /**
     * Passes pause to every stored adapter of the current list; resumeAdapters below does the same
     * for resume.
     */
    protected final void pauseAdapters() {
        if (null != units) {
            for (PlacementConfig.UnitGroup unitGroup : units) {
                CustomInterstitialAdapter adapter = adapters.get(placementId + unitGroup.ugId);
                if (null != adapter) {
                    adapter.onPause();
                }
            }
        }
    }

    protected final void resumeAdapters() {
        if (null != units) {
            for (PlacementConfig.UnitGroup unitGroup : units) {
                CustomInterstitialAdapter adapter = adapters.get(placementId + unitGroup.ugId);
                if (null != adapter) {
                    adapter.onResume();
                }
            }
        }
    }

    /**
     * Returns null when the config has no list, an empty list when the placement's day or hour cap
     * has been reached, and otherwise the list without unit groups that are at their own caps or
     * in pacing. A cap of -1 disables that cap; for example, capsD 3 with 3 shows today drops the
     * group.
     */
    private List<PlacementConfig.UnitGroup> filterUnits(PlacementConfig requestConfig, String placementId) {
        long capd = requestConfig.getUnitCapsD();
        long caph = requestConfig.getUnitCapsH();
        List<PlacementConfig.UnitGroup> groupList = requestConfig.getUgList();

        if (null == groupList) {
            return null;
        }

        List<PlacementConfig.UnitGroup> temp = new ArrayList<>();
        String[] ugIds = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            ugIds[i] = groupList.get(i).ugId;
        }
        CapsManager.CapsInfo capacity = CapsManager.getInstance(appContext).queryCaps(placementId, ugIds);
        if (capd != -1 && capacity.getDayShowCount() >= capd) {
            return temp;
        }
        if (caph != -1 && capacity.getHourShowCount() >= caph) {
            return temp;
        }

        for (PlacementConfig.UnitGroup unitGroup : groupList) {
            // 单位 天
            if (unitGroup.capsD != -1 && capacity.getUnitGroupDayShowCount(unitGroup.ugId) >= unitGroup.capsD) {
                continue;
            }
            // 单位 小时
            if (unitGroup.capsH != -1 && capacity.getUnitGroupHourShowCount(unitGroup.ugId) >= unitGroup.capsH) {
                continue;
            }
            if (PacingManager.getInstance().isUnitGroupInPacing(placementId, unitGroup)) {
                continue;
            }

            temp.add(unitGroup);
        }
        return temp;
    }

    /**
     * Shows still allowed by the placement caps: -1 when neither cap is set, otherwise the cap
     * minus the count, and the smaller of the two when both are set. Example: hour cap 5 with 3
     * shown and day cap 10 with 9 shown gives min(2, 1) = 1. A null list or any other combination,
     * such as a cap of 0, gives 0.
     */
    private int getRemainingCount(PlacementConfig requestConfig, String placementId) {
        long capd = requestConfig.getUnitCapsD();
        long caph = requestConfig.getUnitCapsH();
        List<PlacementConfig.UnitGroup> groupList = requestConfig.getUgList();

        int remainCount = 0;
        if (null != groupList) {
            String[] ugIds = new String[groupList.size()];
            CapsManager.CapsInfo capacity = CapsManager.getInstance(appContext).queryCaps(placementId, ugIds);
            if (capd == -1 && caph == -1) {
                remainCount = -1;
            } else if (capd == -1 && caph > 0) {
                remainCount = (int) (caph - capacity.getHourShowCount());
            } else if (capd > 0 && caph == -1) {
                remainCount = (int) (capd - capacity.getDayShowCount());
            } else if (capd > 0 && caph > 0) {
                remainCount = (int) Math.min(caph - capacity.getHourShowCount(), capd - capacity.getDayShowCount());
            }
        }
        return remainCount;
    }

    /**
     * Stops the loader for good: results that arrive later are dropped by the released check,
     * pending timeouts are cancelled and the maps are released. Exceptions while cancelling are
     * ignored, so the adapter and start-time maps are still cleared.
     */
    public final void destroy() {
        released = true;
        try {
            if (null != timeoutTasks) {
                for (Runnable task : timeoutTasks.values()) {
                    TaskManager.getInstance().cancel(task);
                }
                timeoutTasks.clear();
                timeoutTasks = null;
            }
        } catch (Exception e) {
        }

        if (null != adapters) {
            adapters.clear();
            adapters = null;
        }
        if (null != startTimes) {
            startTimes.clear();
            startTimes = null;
        }
    }
}
