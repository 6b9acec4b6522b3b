/*
 * Runs one banner waterfall. load drops unit groups that are over their day or hour caps or in
 * pacing, then picks a batch size; loadBatch starts an adapter and a timeout task for each unit
 * group in the current batch. All adapters report to internalListener: the first success goes to
 * the outer listener and later ones are cleaned. Failures and timeouts are counted until the whole
 * batch has answered; then the next batch starts, or an overall failure is reported. groupReported
 * makes tracking happen once per unit group and is shared, under the loader's lock, with
 * LoadTimeoutTask. release turns later load callbacks into no-ops.
 */
package com.torvanix.banner.loader;

import android.app.Activity;
import android.content.Context;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixNetworkType;
import com.torvanix.banner.api.TorvaNixBannerView;
import com.torvanix.banner.loader.helper.BannerAdapterHelper;
import com.torvanix.banner.unitgroup.api.CustomBannerAdapter;
import com.torvanix.banner.unitgroup.api.CustomBannerListener;
import com.torvanix.caps.CapsManager;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.core.AdEventLogger;
import com.torvanix.core.common.Const;
import com.torvanix.core.common.SDKContext;
import com.torvanix.core.net.TrackLoader;
import com.torvanix.core.track.TrackingInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BannerWaterfallLoader {
    /**
     * Resets the per-load state, completedCount and finished, so a loader can run again after a
     * previous load on the same instance.
     */
    protected final void load(TorvaNixBannerView view, String placeId, String trackingId, PlacementConfig placementConfig) {
        List<PlacementConfig.UnitGroup> list;
        this.strategy = placementConfig;
        this.placeId = placeId;
        this.trackingId = trackingId;
        this.completedCount = 0;
        this.finished = false;
        long unitCapsD = placementConfig.getUnitCapsD();
        long unitCapsH = placementConfig.getUnitCapsH();
        List<PlacementConfig.UnitGroup> ugList = placementConfig.getUgList();
        if (ugList == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            String[] ugIds = new String[ugList.size()];
            for (int i = 0; i < ugList.size(); i++) {
                ugIds[i] = ugList.get(i).ugId;
            }
            CapsManager.CapsInfo capsInfo = CapsManager.getInstance(this.context).queryCaps(placeId, ugIds);
            // If the placement has reached its day or hour cap, no unit group is kept. Otherwise a
            // group is kept when it is under its own day and hour caps (-1 means no cap) and is
            // not in pacing. For example, a group with capsD 3 and 3 shows today is dropped.
            if ((unitCapsD == -1 || capsInfo.getDayShowCount() < unitCapsD) && (unitCapsH == -1 || capsInfo.getHourShowCount() < unitCapsH)) {
                for (PlacementConfig.UnitGroup unitGroup : ugList) {
                    if ((unitGroup.capsD == -1 || capsInfo.getUnitGroupDayShowCount(unitGroup.ugId) < unitGroup.capsD) && (unitGroup.capsH == -1 || capsInfo.getUnitGroupHourShowCount(unitGroup.ugId) < unitGroup.capsH)) {
                        if (!PacingManager.getInstance().isUnitGroupInPacing(placeId, unitGroup)) {
                            list.add(unitGroup);
                        }
                    }
                }
            }
        }
        // Fails when the config has no unit-group list or when filtering removed every group.
        if (list == null || list.size() == 0) {
            this.listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("2003", "", ""));
            return;
        }
        // Batch size is the configured request count limited to the number of candidates; for
        // example, reqUgNum 2 with 5 candidates gives 2.
        int min = Math.min(placementConfig.getReqUgNum(), list.size());
        // Remaining placement-level show quota; -1 means unlimited
        int remaining;
        if (ugList != null) {
            String[] ugIds = new String[ugList.size()];
            CapsManager.CapsInfo capsInfo = CapsManager.getInstance(this.context).queryCaps(placeId, ugIds);
            // Example: day cap 10 with 5 shows and hour cap 3 with 1 show gives min(3-1, 10-5) =
            // 2. Any cap that is neither -1 nor positive, such as 0, falls to the last branch and
            // gives 0.
            if (unitCapsD == -1 && unitCapsH == -1) {
                remaining = -1;
            } else if (unitCapsD == -1 && unitCapsH > 0) {
                remaining = (int) (unitCapsH - capsInfo.getHourShowCount());
            } else if (unitCapsD > 0 && unitCapsH == -1) {
                remaining = (int) (unitCapsD - capsInfo.getDayShowCount());
            } else if (unitCapsD > 0 && unitCapsH > 0) {
                remaining = (int) Math.min(unitCapsH - capsInfo.getHourShowCount(), unitCapsD - capsInfo.getDayShowCount());
            } else {
                remaining = 0;
            }
        } else {
            remaining = 0;
        }
        // Only a limited quota narrows the batch; for example, batch 2 with remaining 1 requests
        // one unit group, while -1 leaves it at 2.
        if (remaining >= 0) {
            min = Math.min(min, remaining);
        }
        // A zero batch, for example from a used-up placement quota, ends the load with a failure
        // before any adapter starts.
        if (min == 0) {
            if (this.listener != null) {
                this.listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("2003", "", ""));
            }
            return;
        }
        // Every candidate starts as not reported. The listener only tracks groups present in this
        // map, so it must be filled before loadBatch starts any adapter.
        if (this.groupReported != null) {
            this.groupReported.clear();
        } else {
            this.groupReported = new HashMap<>();
        }
        for (PlacementConfig.UnitGroup unitGroup : list) {
            this.groupReported.put(unitGroup.ugId, false);
        }
        loadBatch(view, list, placementConfig, placeId, trackingId, 0, min);
    }

    /**
     * The filtered candidate list for the current load. Together with startIndex and batchSize it
     * tells the failure handler where the batch in flight ends.
     */
    private List<PlacementConfig.UnitGroup> candidates;
    private String trackingId;
    private TorvaNixBannerView bannerView;
    /**
     * Counts answers across all batches of one load, and is compared with the cumulative end of
     * the current batch.
     */
    private int completedCount;

    private Context context;
    private WeakReference<Activity> activityRef;
    /**
     * Holds the delivered adapter under placeId + ugId, the same key form that clean looks up.
     */
    private HashMap<String, CustomBannerAdapter> adapters;
    private PlacementConfig strategy;
    /**
     * Unit group id mapped to whether a result or timeout has already been recorded. It has
     * package access so LoadTimeoutTask can read it.
     */
    HashMap<String, Boolean> groupReported;

    Map<Integer, TorvaNixMediationSetting> mediationSettings;

    /**
     * Pending timeout runnables keyed by ugId, which is also the adapter's group id, so a callback
     * can cancel its own timeout.
     */
    private HashMap<String, Runnable> timeoutTasks;
    private HashMap<String, Long> startTimes;
    CustomBannerListener listener;
    private boolean released;
    boolean isRefresh;
    /**
     * Becomes true once a banner is delivered or the final failure is reported; after that no
     * batch starts and no other banner is delivered.
     */
    private boolean finished;
    private int startIndex;
    private String placeId;
    private int batchSize;

    /**
     * The application context is used for tracking and caps queries; the activity is held weakly
     * and passed to adapters when they load.
     */
    protected BannerWaterfallLoader(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.context = activity.getApplicationContext();
        this.adapters = new HashMap<>();
        this.timeoutTasks = new HashMap<>();
        this.startTimes = new HashMap<>();
        this.released = false;
        this.isRefresh = false;
    }

    private void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    private void setListener(CustomBannerListener customBannerListener) {
        this.listener = customBannerListener;
    }

    private void setMediationSettings(Map<Integer, TorvaNixMediationSetting> map) {
        this.mediationSettings = map;
    }

    /**
     * Every adapter started by loadBatch reports here. loadBatch also calls onBannerAdLoadFail
     * directly, with a null adapter, when an adapter cannot be created or started.
     */
    CustomBannerListener internalListener = new CustomBannerListener() {

        @Override
        public void onBannerAdLoaded(final CustomBannerAdapter adapter) {
            if (!released) {
                completedCount++;
                // Cancels this group's timeout so it cannot later count a failure for a group that
                // has already answered.
                Runnable timeoutTask = timeoutTasks.get(adapter.getGroupId().toString());
                if (timeoutTask != null) {
                    SDKContext.getInstance().removeCallbacks(timeoutTask);
                }
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", isRefresh ? "1" : "0");
                // Only the first result per group is tracked. A success that arrives after its
                // timeout was counted is not tracked again, but can still be delivered if no
                // banner has been delivered yet.
                if (groupReported.containsKey(adapter.getGroupId().toString()) && !groupReported.get(adapter.getGroupId().toString())) {
                    new TrackLoader(context, trackingInfo, 2, 0).start(0, null);
                    groupReported.put(adapter.getGroupId().toString(), true);
                    adapter.log(Const.LogKey.REQUEST_RESULT, Const.LogKey.SUCCESS, "");
                    AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.REQUEST_RESULT, Const.LogKey.SUCCESS, "");
                }
                // A success still adds to completedCount before this check, even when it is
                // discarded.
                if (finished) {
                    // A banner was already delivered; discard this one
                    SDKContext.getInstance().post(new Runnable() {
                        @Override
                        public final void run() {
                            adapter.clean();
                        }
                    });
                    return;
                }
                // The first success wins and marks the load finished, so the batch logic in the
                // failure handler stops.
                finished = true;
                adapters.put(placeId + adapter.getGroupId().toString(), adapter);
                if (listener != null) {
                    listener.onBannerAdLoaded(adapter);
                }
            }
        }

        @Override
        public void onBannerAdLoadFail(CustomBannerAdapter adapter, AdError errorMsg) {
            if (!released) {
                // A unit group whose result (or timeout) was already counted is not counted again.
                boolean answered = adapter != null && Boolean.TRUE.equals(groupReported.get(adapter.getGroupId().toString()));
                if (adapter != null) {
                    Runnable timeoutTask = timeoutTasks.get(adapter.getGroupId().toString());
                    if (timeoutTask != null) {
                        SDKContext.getInstance().removeCallbacks(timeoutTask);
                    }
                    TrackingInfo trackingInfo = adapter.getTrackingInfo();
                    // Tracks only the group's first result, copying the platform code and message
                    // from the AdError into the extra info; empty strings are used when they are
                    // absent.
                    if (groupReported.containsKey(adapter.getGroupId().toString()) && !groupReported.get(adapter.getGroupId().toString())) {
                        String platCode = "";
                        String platMsg = "";
                        if (errorMsg != null) {
                            if (errorMsg.getPlatformCode() != null) {
                                platCode = errorMsg.getPlatformCode();
                            }
                            if (errorMsg.getPlatformMSG() != null) {
                                platMsg = errorMsg.getPlatformMSG();
                            }
                        }
                        trackingInfo.setExtraInfo("", "", "", platCode, platMsg, "", "", isRefresh ? "1" : "0");
                        new TrackLoader(context, trackingInfo, 3, 0).start(0, null);
                        groupReported.put(adapter.getGroupId().toString(), true);
                        adapter.log(Const.LogKey.REQUEST_RESULT, Const.LogKey.FAIL, errorMsg != null ? errorMsg.printStackTrace() : "");
                        AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.REQUEST_RESULT, Const.LogKey.FAIL, errorMsg != null ? errorMsg.printStackTrace() : "");
                    }
                }
                // Locks the same monitor as LoadTimeoutTask, so a timeout and a real failure for
                // one group cannot both be counted.
                synchronized (BannerWaterfallLoader.this) {
                    if (answered) {
                        return;
                    }
                    completedCount++;
                    if (!finished) {
                        // Once the whole batch has answered, try the next batch or give up
                        if (completedCount >= Math.min(startIndex + batchSize, candidates.size())) {
                            // Example with 5 candidates and batch 2: after 2 answers the batch at
                            // index 2 starts, after 4 the one-group batch at index 4 starts, and
                            // at 5 the final failure is reported.
                            if (completedCount < candidates.size()) {
                                int nextIndex = startIndex + batchSize;
                                loadBatch(bannerView, candidates, strategy, placeId, trackingId, nextIndex, batchSize);
                            } else {
                                finished = true;
                                // The overall failure carries the last failure's error, or a
                                // generic error code when that error is null.
                                if (errorMsg != null) {
                                    if (listener != null) {
                                        listener.onBannerAdLoadFail(null, errorMsg);
                                    }
                                } else if (listener != null) {
                                    listener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("4001", "", ""));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBannerAdClose(CustomBannerAdapter adapter) {
            if (adapter != null) {
                if (listener != null) {
                    listener.onBannerAdClose(adapter);
                }
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", isRefresh ? "1" : "0");
                new TrackLoader(context, trackingInfo, 1, 0).start(0, null);
                adapter.log(Const.LogKey.CLOSE, Const.LogKey.SUCCESS, "");
                AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.CLOSE, Const.LogKey.SUCCESS, "");
            }
        }

        // Nothing is tracked here; CustomBannerAdapter.notfiyShow records impressions.
        @Override
        public void onBannerAdShow(CustomBannerAdapter adapter) {
        }

        // Tracks and logs the click first, then forwards it to the outer listener if one is set.
        @Override
        public void onBannerAdClicked(CustomBannerAdapter adapter) {
            if (adapter != null) {
                TrackingInfo trackingInfo = adapter.getTrackingInfo();
                trackingInfo.setExtraInfo("", "", "", "", "", "", "", isRefresh ? "1" : "0");
                new TrackLoader(context, trackingInfo, 6, 0).start(0, null);
                adapter.log(Const.LogKey.CLICK, Const.LogKey.SUCCESS, "");
                AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.CLICK, Const.LogKey.SUCCESS, "");
                if (listener != null) {
                    listener.onBannerAdClicked(adapter);
                }
            }
        }
    };

    /**
     * Stores the batch bounds before starting any adapter, because a creation failure inside the
     * loop calls the failure handler at once, and that handler reads them.
     */
    private void loadBatch(TorvaNixBannerView view, List<PlacementConfig.UnitGroup> list, PlacementConfig strategy, String placeId, String trackingId, int startIndex, int count) {
        this.startIndex = startIndex;
        this.batchSize = count;
        this.candidates = list;
        this.bannerView = view;
        String networkList = "";
        int i = 0;
        // Joins the network types of all candidates, not only this batch, with commas; the same
        // string is set on every request in this load.
        while (i < this.candidates.size()) {
            if (i > 0) {
                networkList = networkList + ",";
            }
            networkList = networkList + TorvaNixNetworkType.parseNetworkType(this.candidates.get(i).firmId);
            i++;
        }
        // The last batch can be shorter than count; for example, index 4 of 5 candidates starts
        // only one group.
        for (int index = startIndex; index < startIndex + count && index < list.size(); index++) {
            try {
                PlacementConfig.UnitGroup unitGroup = list.get(index);
                if (unitGroup != null) {
                    CustomBannerAdapter adapter = BannerAdapterHelper.createAdapter(unitGroup);
                    if (adapter != null) {
                        CapsManager.CapsInfo capsInfo = CapsManager.getInstance(this.context).queryCaps(placeId, new String[]{unitGroup.ugId});
                        TrackingInfo trackingInfo = new TrackingInfo();
                        trackingInfo.setPlacementId(placeId);
                        trackingInfo.setRequestId(trackingId);
                        trackingInfo.setGroupId(strategy.getGroId());
                        trackingInfo.setUnitGroupId(unitGroup.ugId);
                        trackingInfo.setNetworkFirmId(unitGroup.firmId);
                        trackingInfo.setFormat("2");
                        trackingInfo.setAdType("2");
                        trackingInfo.setExtraInfo("", "", "", "", "", "", "", isRefresh ? "1" : "0");
                        // Level is the group's position in the full candidate list, so it stays
                        // the same across batches.
                        trackingInfo.setLevel(index);
                        trackingInfo.setUnitGroupContent(unitGroup.content);
                        trackingInfo.setPsid(this.strategy.getPsId());
                        trackingInfo.setSessionId(this.strategy.getSessionId());
                        trackingInfo.setHourShowCount(capsInfo.getUnitGroupHourShowCount(unitGroup.ugId));
                        trackingInfo.setDayShowCount(capsInfo.getUnitGroupDayShowCount(unitGroup.ugId));
                        trackingInfo.setNetworkList(networkList);
                        trackingInfo.setRequestNum(count);
                        trackingInfo.setRefresh(isRefresh ? "1" : "0");
                        new TrackLoader(this.context, trackingInfo, 1, 0).start(0, null);
                        // The group id is set to ugId because timeoutTasks and groupReported are
                        // looked up with adapter.getGroupId().
                        adapter.setGroupId(unitGroup.ugId);
                        adapter.setTrackingInfo(trackingInfo);
                        adapter.setRefresh(isRefresh);
                        adapter.log(Const.LogKey.REQUEST, Const.LogKey.START, "");
                        AdEventLogger.logAdSourceEvent(trackingInfo, Const.LogKey.REQUEST, Const.LogKey.SUCCESS, "");
                        // The timeout is posted before the ad load starts, so an adapter that
                        // never calls back is still counted as failed after
                        // unitGroup.getTimeout().
                        LoadTimeoutTask loadTimeoutTask = new LoadTimeoutTask(this, unitGroup, adapter);
                        SDKContext.getInstance().postDelayed(loadTimeoutTask, unitGroup.getTimeout());
                        this.timeoutTasks.put(unitGroup.ugId, loadTimeoutTask);
                        // Settings are looked up by the group's network firm id; the value is null
                        // when there is no map or no entry.
                        TorvaNixMediationSetting mediationSetting = null;
                        if (this.mediationSettings != null) {
                            mediationSetting = this.mediationSettings.get(unitGroup.firmId);
                        }
                        this.startTimes.put(unitGroup.ugId, System.currentTimeMillis());
                        BannerAdapterHelper.loadAd(view, activityRef.get(), adapter, unitGroup, mediationSetting, this.internalListener);
                    } else {
                        // A failed adapter creation counts as one failure with a null adapter, so
                        // it also adds to the batch count.
                        this.internalListener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("2002", "", ""));
                    }
                }
            } catch (Exception e) {
                // Any exception while starting one group counts as a failure carrying the
                // exception message, and the loop goes on with the next index.
                this.internalListener.onBannerAdLoadFail(null, ErrorCode.getErrorCode("2002", "", e.getMessage()));
            }
        }
    }

    private Runnable createTimeoutTask(CustomBannerAdapter currentAdapter, PlacementConfig.UnitGroup unitGroup) {
        Runnable timeoutTask = new LoadTimeoutTask(this, unitGroup, currentAdapter);
        SDKContext.getInstance().postDelayed(timeoutTask, unitGroup.getTimeout());
        return timeoutTask;
    }

    /**
     * Cleans the adapter stored for each current candidate under placeId + ugId, then empties the
     * map.
     */
    protected final void clean() {
        String key;
        CustomBannerAdapter adapter;
        if (this.candidates != null) {
            for (PlacementConfig.UnitGroup next : this.candidates) {
                key = this.placeId + next.ugId;
                adapter = this.adapters.get(key);
                if (adapter != null) {
                    adapter.clean();
                }
            }
        }
        this.adapters.clear();
    }

    private List<PlacementConfig.UnitGroup> filterCandidates(PlacementConfig strategy, String placeId) {
        List<PlacementConfig.UnitGroup> list;
        long unitCapsD = strategy.getUnitCapsD();
        long unitCapsH = strategy.getUnitCapsH();
        List<PlacementConfig.UnitGroup> ugList = strategy.getUgList();
        if (ugList == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            String[] ugIds = new String[ugList.size()];
            for (int i = 0; i < ugList.size(); i++) {
                ugIds[i] = ugList.get(i).ugId;
            }
            CapsManager.CapsInfo stats = CapsManager.getInstance(this.context).queryCaps(placeId, ugIds);
            if ((unitCapsD == -1 || stats.getDayShowCount() < unitCapsD) && (unitCapsH == -1 || stats.getHourShowCount() < unitCapsH)) {
                for (PlacementConfig.UnitGroup unitGroup : ugList) {
                    if ((unitGroup.capsD == -1 || stats.getUnitGroupDayShowCount(unitGroup.ugId) < unitGroup.capsD) && (unitGroup.capsH == -1 || stats.getUnitGroupHourShowCount(unitGroup.ugId) < unitGroup.capsH)) {
                        if (!PacingManager.getInstance().isUnitGroupInPacing(placeId, unitGroup)) {
                            list.add(unitGroup);
                        }
                    }
                }
            }
        }
        return list;
    }

    private int remainingCount(PlacementConfig strategy, String placeId) {
        long unitCapsD = strategy.getUnitCapsD();
        long unitCapsH = strategy.getUnitCapsH();
        List<PlacementConfig.UnitGroup> ugList = strategy.getUgList();
        long remaining = 0;
        if (ugList != null) {
            String[] ugIds = new String[ugList.size()];
            CapsManager.CapsInfo capsInfo = CapsManager.getInstance(this.context).queryCaps(placeId, ugIds);
            remaining = (unitCapsD == -1 && unitCapsH == -1) ? -1 : (unitCapsD != -1 || unitCapsH <= 0) ? (unitCapsD <= 0 || unitCapsH != -1) ? (unitCapsD <= 0 || unitCapsH <= 0) ? 0 : Math.min(unitCapsH - capsInfo.getHourShowCount(), unitCapsD - capsInfo.getDayShowCount()) : unitCapsD - capsInfo.getDayShowCount() : unitCapsH - capsInfo.getHourShowCount();
        }
        return (int) remaining;
    }

    /**
     * Sets released first so that callbacks arriving during teardown are ignored, then drops the
     * listener and cancels every pending timeout. The maps are set to null, and BannerLoader
     * builds a new instance for the next load.
     */
    public final void release() {
        this.released = true;
        this.listener = null;
        try {
            if (this.timeoutTasks != null) {
                for (Runnable runnable : this.timeoutTasks.values()) {
                    SDKContext.getInstance().removeCallbacks(runnable);
                }
                this.timeoutTasks.clear();
                this.timeoutTasks = null;
            }
        } catch (Exception e) {
        }
        if (this.adapters != null) {
            this.adapters.clear();
            this.adapters = null;
        }
        if (this.startTimes != null) {
            this.startTimes.clear();
            this.startTimes = null;
        }
    }
}
