/*
 * Loads rewarded video ads for one placement as a waterfall. load filters the configured unit
 * groups by placement caps, unit caps and pacing, then loadAdapters starts a batch of adapters,
 * each with a delayed LoadTimeoutTask. Results come back through adapterListener, which sends
 * tracking, marks the group answered in groupLoadedMap and counts completions. When a whole batch
 * has answered without success the next batch starts, and the first successful load notifies the
 * listener. Loaded adapters are kept in adapterMap under placementId plus group id, where isReady,
 * show, clean and the lifecycle methods find them; release cancels pending timeouts and drops the
 * maps.
 */
package com.torvanix.rewardvideo.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torvanix.api.AdError;
import com.torvanix.api.ErrorCode;
import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.api.TorvaNixNetworkType;
import com.torvanix.caps.CapsManager;
import com.torvanix.caps.PacingManager;
import com.torvanix.config.PlacementConfig;
import com.torvanix.config.PlacementConfig.UnitGroup;
import com.torvanix.core.AdEventLogger;
import com.torvanix.core.common.Const.AgentKey;
import com.torvanix.core.common.Const.LogKey;
import com.torvanix.core.net.TrackLoader;
import com.torvanix.core.report.agent.AgentEventReporter;
import com.torvanix.core.track.TrackingInfo;
import com.torvanix.core.util.task.TaskManager;
import com.torvanix.rewardvideo.ads.adapter.RewardVideoAdapterManager;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.torvanix.rewardvideo.unitgroup.api.CustomRewardVideoListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RewardVideoWaterfallLoader {

	/**
	 * Set once the outcome has been reported to the listener (first successful load, or all groups
	 * answered without one); after that no report is made and no new batch starts.
	 */
	private boolean finished;
	/**
	 * Index in adGroups where the current batch begins; together with batchSize it gives the
	 * completion count the failure handler waits for.
	 */
	private int startIndex;
	private int batchSize;
	/**
	 * Number of groups that have answered in this load, counting loads, failures, timeouts and
	 * adapters that could not be created.
	 */
	private int completedCount;
	private List<UnitGroup> adGroups;
	private PlacementConfig requestConfig;
	/**
	 * Per unit group id, true once a load, failure or timeout has been recorded and false while
	 * still pending; LoadTimeoutTask and both load callbacks check it so result tracking for a
	 * group is sent once.
	 */
	HashMap<String, Boolean> groupLoadedMap;
	private String placementId;

	private String requestId;
	String userId;
	String customData;
	/**
	 * Once true, the load and failure callbacks return at once.
	 */
	private boolean released;
	private Context appContext;
	/**
	 * Weak so the loader does not keep the activity alive; get() can return null after it is
	 * collected, and that value is passed on to adapters as is.
	 */
	private WeakReference<Activity> activityRef;
	TorvaNixRewardVideoListener listener;

	/**
	 * Request start time per unit group id, read on a successful load to report the elapsed
	 * seconds.
	 */
	private HashMap<String, Long> loadStartTimes;
	/**
	 * Loaded adapters keyed by placementId concatenated with the unit group id.
	 */
	private HashMap<String, CustomRewardVideoAdapter> adapterMap;
	Map<Integer, TorvaNixMediationSetting> mediationSettings; // keyed by network firm id

	protected RewardVideoWaterfallLoader(Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.appContext = activity.getApplicationContext();
		this.adapterMap = new HashMap<String, CustomRewardVideoAdapter>();
		this.timeoutTasks = new HashMap<String, Runnable>();
		this.loadStartTimes = new HashMap<String, Long>();
		this.released = false;
	}

	/**
	 * Pending LoadTimeoutTask per unit group id, cancelled when the group answers or on release.
	 */
	private HashMap<String, Runnable> timeoutTasks;

	private void setUserData(String uid, String customdata) {
		if (TextUtils.isEmpty(uid)) {
			userId = "";
		} else {
			userId = uid;
		}

		if (TextUtils.isEmpty(customdata)) {
			customData = "";
		} else {
			customData = customdata;
		}
	}

	private void setListener(TorvaNixRewardVideoListener mListener) {
		this.listener = mListener;
	}

	private void setMediationSettings(Map<Integer, TorvaNixMediationSetting> settings) {
		this.mediationSettings = settings;
	}

	/**
	 * Starts a new waterfall: stores the request, resets finished and completedCount, works out
	 * how many groups to request at once, marks every available group pending and loads the first
	 * batch from index 0.
	 */
	protected final void load(String placementId, String requestId, PlacementConfig requestConfig) {
		this.requestConfig = requestConfig;
		this.placementId = placementId;
		this.requestId = requestId;
		this.finished = false;
		this.completedCount = 0;
		List<UnitGroup> adGroups = getAvailableGroups(requestConfig, placementId);
		
		if (adGroups == null || adGroups.size() == 0) {
			listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("2003", "", ""));//no ads
			return;
		}   
		
		// Batch size is the configured request count, capped at the number of available groups.
		int loadUNum = Math.min(requestConfig.getReqUgNum(), adGroups.size());
		long capsD = requestConfig.getUnitCapsD();
		long capsH = requestConfig.getUnitCapsH();
		
		int leftNum = 0;
		List<UnitGroup> ugs = requestConfig.getUgList();
		
		if(ugs!=null){
			String[] gids = new String[ugs.size()];
			
			CapsManager.CapsInfo resultMap = CapsManager.getInstance(appContext).queryCaps(placementId,gids);
			// -1 means a cap is not set, and leftNum is how many shows the placement has left.
			// Example: capsD 10 with 4 shown today and capsH 3 with 2 shown this hour gives min(1,
			// 6) = 1.
			if( (capsD == -1 && capsH == -1)){ //both plc day/hourly cap not limited
				leftNum = -1;//-1 not limited
			}else if(capsD == -1 && capsH > 0){ //plc hourly cap limited
				leftNum = (int)(capsH - resultMap.getHourShowCount());
			}else if(capsD > 0 && capsH == -1){ //plc day cap limited
				leftNum = (int)(capsD - resultMap.getDayShowCount());
			}else if(capsD > 0 && capsH > 0){ //both plc day/hour cap limited
				leftNum = (int)Math.min(capsH - resultMap.getHourShowCount(), capsD - resultMap.getDayShowCount());
			}
		}
		// A negative leftNum leaves the batch size unchanged; otherwise a batch of 3 with 1 show
		// left becomes 1, and 0 ends the load with code 2003.
		if(leftNum >= 0){
			loadUNum = Math.min(loadUNum, leftNum);
		}
		if(loadUNum == 0){
			if (listener != null) {
				listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("2003","",""));
			}
			return;
		}

		if(adGroups != null){
			// Reset so that no answer from an earlier load counts as already recorded; every
			// available group starts false, which the timeout task and the callbacks rely on.
			if(groupLoadedMap != null){
				groupLoadedMap.clear();
			}else {
				groupLoadedMap = new HashMap<String, Boolean>();
			}
			
			for(UnitGroup unitgroup : adGroups){
				groupLoadedMap.put(unitgroup.ugId, false);
			}
		}
		
		this.loadAdapters(adGroups, requestConfig, placementId, requestId, 0, loadUNum);
	}

	/**
	 * Starts adapters for adGroups from startIndex for up to loadUnitNum entries, stopping at the
	 * end of the list, and stores that window so the failure handler knows when the batch is done.
	 * load calls it for the first batch and the failure handler for each later one.
	 */
	private void loadAdapters(List<UnitGroup> adGroups, PlacementConfig mPlacementConfig,
	                          final String placementId, final String requestId, final int startIndex, final int loadUnitNum) {
		
		this.startIndex = startIndex;
		this.batchSize = loadUnitNum;
		this.adGroups = adGroups;
		
		// Comma-joined network types of all available groups, not only this batch; the same string
		// goes into every request's tracking.
		String apiStr = "";
		for(int i=0;i<this.adGroups.size();i++){
			String arpuNetStr = TorvaNixNetworkType.parseNetworkType(this.adGroups.get(i).firmId);
			if (i>0) apiStr = apiStr + ",";
			apiStr = apiStr + arpuNetStr;
		}
		
		for(int j = startIndex;j<startIndex+loadUnitNum; j++){
			if(j >= adGroups.size()) break;
			try {
				UnitGroup adGroup = adGroups.get(j);
				if (adGroup != null) {
				} else {
					continue;
				}
				
				CustomRewardVideoAdapter mAdapter = RewardVideoAdapterManager.createAdapter(adGroup);
				// A group without an adapter is reported as a failure with a null adapter, so it
				// still counts toward finishing the batch.
				if (mAdapter == null) {  // adapter could not be created
					AdError errorCode = ErrorCode.getErrorCode("2002", "", "");
					adapterListener.onRewardedVideoAdFailed(null, errorCode);
					continue;
				}
				
				String[] ugId = new String[1];
				ugId[0] = adGroup.ugId; //Gid
				CapsManager ddc = CapsManager.getInstance(appContext);
				
				CapsManager.CapsInfo ddcRes = ddc.queryCaps(placementId,ugId);
				
				TrackingInfo adtracking = new TrackingInfo();
				adtracking.setPlacementId(placementId);
				adtracking.setRequestId(requestId);
				adtracking.setGroupId(mPlacementConfig.getGroId()); 

				adtracking.setUnitGroupId(adGroup.ugId);
				adtracking.setNetworkFirmId(adGroup.firmId);
				adtracking.setFormat("1");
				adtracking.setRequestMode("1");
				
				adtracking.setExtraInfo("","","","","",userId,customData,"0");

				// Level is the group's position in the waterfall and is echoed in the agent
				// reports.
				adtracking.setLevel(j);
				adtracking.setUnitGroupContent(adGroup.content);
				adtracking.setPsid(requestConfig.getPsId());
				adtracking.setSessionId(requestConfig.getSessionId());

				adtracking.setHourShowCount(ddcRes.getUnitGroupHourShowCount(adGroup.ugId));
				adtracking.setDayShowCount(ddcRes.getUnitGroupDayShowCount(adGroup.ugId));
				adtracking.setNetworkList(apiStr);//all networkType
				adtracking.setRequestNum(loadUnitNum);// batch size
				adtracking.setRefresh("0");
				
				// Sends the request tracker (type 1) before the ad load starts.
				TrackLoader trackRequest = new TrackLoader(appContext, adtracking, 1, 0);
				trackRequest.start(0, null);

				mAdapter.setGroupId(adGroup.ugId);
				mAdapter.setTrackingInfo(adtracking);

				mAdapter.log(LogKey.REQUEST, LogKey.START, "");
				AdEventLogger.logAdSourceEvent(adtracking, LogKey.REQUEST, LogKey.SUCCESS, "");
				// The timeout is scheduled before loadAd, so a network that never calls back still
				// produces a failure and lets the waterfall move on.
				Runnable timeoutTask = new LoadTimeoutTask(this, adGroup, mAdapter);
				TaskManager.getInstance().runDelayed(timeoutTask, adGroup.getTimeout()); 

				timeoutTasks.put(adGroup.ugId, timeoutTask);
				TorvaNixMediationSetting mediationSetting=null;
				if(mediationSettings!=null){
					mediationSetting=mediationSettings.get(Integer.valueOf(adGroup.firmId));
				}
				
				if(!TextUtils.isEmpty(userId)){ 
					mAdapter.setUserId(userId);
				}
				
				// Stored just before loadAd so the loaded report measures only the network's load
				// time.
				loadStartTimes.put(adGroup.ugId, Long.valueOf(System.currentTimeMillis()));
				RewardVideoAdapterManager.loadAd(activityRef.get(), mAdapter, adGroup, mediationSetting, adapterListener);
			} catch (Exception e) {
				adapterListener.onRewardedVideoAdFailed(null, ErrorCode.getErrorCode("2002", "", e.getMessage()));
			}
		}
		
	}
	/**
	 * Receives every adapter's callbacks: load and failure drive the waterfall, while the play,
	 * close and click callbacks add tracking and agent reports and forward the event to the
	 * listener.
	 */
	CustomRewardVideoListener adapterListener = new CustomRewardVideoListener() {
		@Override
		public final void onRewardedVideoAdLoaded(CustomRewardVideoAdapter adapter) {
			if (released)
				return;
			
			completedCount++;
			
			Runnable timeouttask = timeoutTasks.get(adapter.getGroupId().toString());
			if (timeouttask != null) {
				TaskManager.getInstance().cancel(timeouttask);
			}

			TrackingInfo adTracking = adapter.getTrackingInfo();

			adTracking.setExtraInfo("","","","","",userId,customData,"0");
			
			// Skipped when a timeout already marked the group answered, so a late load sends no
			// second result tracker, yet the adapter is still stored below and can still be
			// reported as loaded.
			if(groupLoadedMap.containsKey(adapter.getGroupId().toString()) && !groupLoadedMap.get(adapter.getGroupId().toString())){
				TrackLoader trackRequestLoaded = new TrackLoader(appContext, adTracking, 2, 0);
				trackRequestLoaded.start(0, null);
				
				groupLoadedMap.put(adapter.getGroupId().toString(), true);
				
				adapter.log(LogKey.LOAD, LogKey.SUCCESS, "");
				AdEventLogger.logAdSourceEvent(adTracking, LogKey.LOAD, LogKey.SUCCESS, "");
			}
			
			long startLoadTime = loadStartTimes.get(adapter.getGroupId().toString());
			HashMap<String, String> loadedData = new HashMap<String, String>();
			loadedData.put(AgentKey.REQUEST_ID, requestId);
			loadedData.put(AgentKey.PS_ID, requestConfig.getPsId());
			loadedData.put(AgentKey.SESSION_ID, requestConfig.getSessionId());
			loadedData.put(AgentKey.UNIT_GROUP_ID, adapter.getGroupId().toString());
			loadedData.put(AgentKey.PLACEMENT_ID, placementId);
			loadedData.put(AgentKey.LEVEL, String.valueOf(adTracking.getLevel()));
			loadedData.put(AgentKey.STATUS, "1");
			// Elapsed load time in whole seconds; for example 3500 ms gives 3.
			loadedData.put(AgentKey.DETAIL, String.valueOf((System.currentTimeMillis() - startLoadTime) / 1000));
			AgentEventReporter.report(1004700, loadedData);

			if (adapterMap != null) {
				adapterMap.put(placementId + adapter.getGroupId().toString(), adapter); // For showing and destroy.
			}
			
			// Only the first success is reported; later loads in the same request just add more
			// ready adapters.
			if (!finished) {
				finished = true;
				if (listener != null) {
					listener.onRewardedVideoAdLoaded();
				}
			}
		}

		@Override
		public final void onRewardedVideoAdFailed(CustomRewardVideoAdapter adapter, AdError adError) {
			if (released)
				return;
			// A group whose result (or timeout) was already counted is not counted again.
			boolean answered = adapter != null && Boolean.TRUE.equals(groupLoadedMap.get(adapter.getGroupId().toString()));
			// Tracking and agent reports need an adapter; a null adapter (creation failed or an
			// exception in loadAdapters) goes straight to counting.
			if (adapter != null) {
				Runnable timeoutTask = timeoutTasks.get(adapter.getGroupId().toString());
				if (timeoutTask != null) {
					TaskManager.getInstance().cancel(timeoutTask);
				}
				TrackingInfo adTracking = adapter.getTrackingInfo();
				
				// Only the first answer for a group sends the failure tracker with the network's
				// platform code and message, and marks the group answered.
				if(groupLoadedMap.containsKey(adapter.getGroupId().toString()) && !groupLoadedMap.get(adapter.getGroupId().toString())){
					String platformCode = "";
					String platformMSg = "";
					if (adError != null) {
						platformCode = adError.getPlatformCode() == null ? "" : adError.getPlatformCode();
						platformMSg = adError.getPlatformMSG() == null ? "" : adError.getPlatformMSG();
					}
					adTracking.setExtraInfo("","","",platformCode,platformMSg,userId,customData,"0");
					TrackLoader trackRequestFaild = new TrackLoader(appContext, adTracking, 3, 0);
					trackRequestFaild.start(0, null);
					
					groupLoadedMap.put(adapter.getGroupId().toString(), true);
					
					adapter.log(LogKey.LOAD, LogKey.FAIL, adError != null ? adError.printStackTrace() : "");
					AdEventLogger.logAdSourceEvent(adTracking, LogKey.LOAD, LogKey.FAIL, adError != null ? adError.printStackTrace() : "");
				}

				HashMap<String, String> errorData = new HashMap<String, String>();
				errorData.put(AgentKey.REQUEST_ID, requestId);
				errorData.put(AgentKey.PS_ID, requestConfig.getPsId());
				errorData.put(AgentKey.SESSION_ID, requestConfig.getSessionId());
				errorData.put(AgentKey.UNIT_GROUP_ID, adapter.getGroupId().toString());
				errorData.put(AgentKey.PLACEMENT_ID, placementId);
				errorData.put(AgentKey.LEVEL,String.valueOf(adTracking.getLevel()));
				// Code 2001 is what LoadTimeoutTask sends, so timeouts get status 2 and other
				// failures status 3.
				if (adError != null && "2001".equals(adError.getCode())) {
					errorData.put(AgentKey.STATUS, "2");
				} else {
					errorData.put(AgentKey.STATUS, "3");
				}
				// request filled failed .
				AgentEventReporter.report(1004700, errorData);
			}
			// Counting and batch advance run under the loader's lock, the same one LoadTimeoutTask
			// takes; Java locks are reentrant, so a failure raised on this thread from
			// loadAdapters inside this block does not deadlock.
			synchronized (RewardVideoWaterfallLoader.this) {
				// answered was read before this call marked the group, so a failure after a
				// timeout, or a second failure, is not counted twice.
				if (answered)
					return;
				completedCount++;
				// The batch is done when completedCount reaches its end index. Example: 5 groups
				// with batch 2 start index 2 after 2 answers and index 4 after 4; after 5, min(6,
				// 5) = 5 equals the size, so the last error, or 4001 if it is null, goes to the
				// listener.
				if (!finished && completedCount >= Math.min(startIndex + batchSize, adGroups.size())) {
					if (completedCount < adGroups.size()) {
						loadAdapters(adGroups, requestConfig, placementId, requestId, startIndex+batchSize,batchSize);
					} else {
						finished = true;
						
						if (adError != null) {
							if (listener != null) {
								listener.onRewardedVideoAdFailed(adError);
							}
						}else{
							if (listener != null) {
								listener.onRewardedVideoAdFailed(ErrorCode.getErrorCode("4001", "", ""));
							}
						}
					}
				}
			}
		}

		@Override
		public final void onRewardedVideoAdPlayStart(CustomRewardVideoAdapter adapter) {
			if(adapter != null){
				TrackingInfo adTracking = adapter.getTrackingInfo();
				
				adTracking.setExtraInfo("","","","","",userId,customData,"0");
				TrackLoader trackRequestS2S = new TrackLoader(appContext, adTracking, 8, 0);//S2S show tracker
				trackRequestS2S.start(0, null);
				
				TrackLoader trackRequest = new TrackLoader(appContext, adTracking, 4, 0);//show tracker
				trackRequest.start(0, null);

				HashMap<String, String> closeData = new HashMap<String, String>();
				closeData.put(AgentKey.REQUEST_ID, requestId);
				closeData.put(AgentKey.PS_ID, requestConfig.getPsId());
				closeData.put(AgentKey.SESSION_ID, requestConfig.getSessionId());
				closeData.put(AgentKey.UNIT_GROUP_ID, adapter.getGroupId().toString());
				closeData.put(AgentKey.PLACEMENT_ID, placementId);
				closeData.put(AgentKey.LEVEL, String.valueOf(adTracking.getLevel()));

				adapter.log(LogKey.SHOW, LogKey.SUCCESS, "");
				AdEventLogger.logAdSourceEvent(adTracking, LogKey.SHOW, LogKey.SUCCESS, "");
				AgentEventReporter.report(1004701, closeData);
				
				if(listener != null) {
					listener.onRewardedVideoAdPlayStart();
				}
			}
		}

		@Override
		public final void onRewardedVideoAdPlayEnd(CustomRewardVideoAdapter adapter) {
			if(adapter != null){
				TrackingInfo adTracking = adapter.getTrackingInfo();
				
				adTracking.setExtraInfo("","","","","",userId,customData,"0");
				TrackLoader trackRequestE = new TrackLoader(appContext, adTracking, 9, 0);//end tracker
				trackRequestE.start(0, null);
				
				if(listener != null){
					listener.onRewardedVideoAdPlayEnd();
				}

			}
		}

		@Override
		public final void onRewardedVideoAdPlayFailed(CustomRewardVideoAdapter adapter, AdError errorMsg) {
			if (adapter != null) {
				TrackingInfo adTracking = adapter.getTrackingInfo();
				
				adTracking.setExtraInfo("","","","","",userId,customData,"0");
				
				HashMap<String, String> errorData = new HashMap<String, String>();
				errorData.put(AgentKey.REQUEST_ID, requestId);
				errorData.put(AgentKey.PS_ID, requestConfig.getPsId());
				errorData.put(AgentKey.SESSION_ID, requestConfig.getSessionId());
				errorData.put(AgentKey.UNIT_GROUP_ID, adapter.getGroupId().toString());
				errorData.put(AgentKey.PLACEMENT_ID, placementId);
				errorData.put(AgentKey.LEVEL,String.valueOf(adTracking.getLevel()));
				errorData.put(AgentKey.STATUS, errorMsg.getPlatformCode());
				errorData.put(AgentKey.DETAIL,errorMsg.getPlatformMSG());
				// play failed.
				AgentEventReporter.report(1004701, errorData);
				
				adapter.log(LogKey.SHOW, LogKey.FAIL, errorMsg.printStackTrace());
				AdEventLogger.logAdSourceEvent(adTracking, LogKey.SHOW, LogKey.FAIL, errorMsg.printStackTrace());

				if (listener != null) {
					listener.onRewardedVideoAdPlayFailed(errorMsg);
				}
			}
		}

		@Override
		public final void onRewardedVideoAdClosed(CustomRewardVideoAdapter adapter, boolean isCompleteView) {
			if (adapter != null) {
				TrackingInfo adTracking = adapter.getTrackingInfo();

				HashMap<String, String> closeData = new HashMap<String, String>();
				closeData.put(AgentKey.REQUEST_ID, requestId);
				closeData.put(AgentKey.PS_ID, requestConfig.getPsId());
				closeData.put(AgentKey.SESSION_ID, requestConfig.getSessionId());
				closeData.put(AgentKey.UNIT_GROUP_ID, adapter.getGroupId().toString());
				closeData.put(AgentKey.PLACEMENT_ID, placementId);
				closeData.put(AgentKey.LEVEL,String.valueOf(adTracking.getLevel()));
				if (isCompleteView) {
					closeData.put(AgentKey.STATUS, "1");
				} else {
					closeData.put(AgentKey.STATUS, "0");
				}
				AgentEventReporter.report(1004702, closeData);
				
				if (listener != null) {
					listener.onRewardedVideoAdClosed(isCompleteView);
				}  
				adapter.log(LogKey.CLOSE, LogKey.SUCCESS, "");
				AdEventLogger.logAdSourceEvent(adTracking, LogKey.CLOSE, LogKey.SUCCESS, "");

				adapter.clean();
			}
		}

		@Override
		public final void onRewardedVideoAdPlayClicked(CustomRewardVideoAdapter adapter) {
			if (adapter != null) {
				TrackingInfo adTracking = adapter.getTrackingInfo();
				
				adTracking.setExtraInfo("","","","","",userId,customData,"0");
				
				TrackLoader trackRequest = new TrackLoader(appContext, adTracking, 6, 0);//click tracker
				trackRequest.start(0, null);
				
				adapter.log(LogKey.CLICK, LogKey.SUCCESS, "");
				AdEventLogger.logAdSourceEvent(adTracking, LogKey.CLICK, LogKey.SUCCESS, "");
				if (listener != null) {
					listener.onRewardedVideoAdPlayClicked();
				}
			}
		}
	};

	private Runnable scheduleTimeout(CustomRewardVideoAdapter mAdapter, UnitGroup adGroup) {
		Runnable loadTimeoutTask = new LoadTimeoutTask(this, adGroup, mAdapter);
		TaskManager.getInstance().runDelayed(loadTimeoutTask, adGroup.getTimeout());
		return loadTimeoutTask;
	}

	/**
	 * True when an adapter is stored for a group that is still under its caps and out of pacing
	 * and that adapter reports a ready ad; groups capped since loading are skipped even if their
	 * ad loaded.
	 */
	protected final boolean isReady() {
		if (requestConfig == null) {
			return false;
		}

		List<UnitGroup> adGroups = getAvailableGroups(requestConfig, placementId);
		if (adGroups == null || adGroups.size() == 0) return false; // no ads;

		for (UnitGroup adGroup : adGroups) {
			CustomRewardVideoAdapter mAdapter = adapterMap.get(placementId + adGroup.ugId);
			if (mAdapter != null && mAdapter.isAdReady()) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Shows the first ready adapter in waterfall order among the currently available groups,
	 * recording the show for caps and pacing before calling show. Fails with 4001 when no request
	 * was made or nothing was stored, with 2003 when caps or pacing leave no group, and returns
	 * false without a callback when no stored adapter is ready.
	 */
	protected final boolean show() {
		if (requestConfig == null) {
			listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("4001", "", ""));
			return false;
		}

		List<UnitGroup> adGroups = getAvailableGroups(requestConfig, placementId);
		if (adGroups == null || adGroups.size() == 0) {
			listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("2003", "", ""));//no ads;
			return false;
		}
		
		if (adapterMap.size() == 0) {
			listener.onRewardedVideoAdPlayFailed(ErrorCode.getErrorCode("4001", "", ""));
			return false;
		}
		for (UnitGroup adGroup : adGroups) {
			CustomRewardVideoAdapter mAdapter = adapterMap.get(placementId + adGroup.ugId);
			if (mAdapter != null && mAdapter.isAdReady()) {
				CapsManager.getInstance(appContext).recordShow(placementId, adGroup.ugId);
				PacingManager.getInstance().updateUnitGroupShowTime(placementId, adGroup.ugId);
				mAdapter.show();
				return true;
			}
		}

		return false;
	}

	/**
	 * Cleans the adapters of the last loaded group list and empties adapterMap, so isReady returns
	 * false until a new load succeeds.
	 */
	protected final void clean() {
		if (adGroups != null) {
			for (UnitGroup adGroup : adGroups) {
				CustomRewardVideoAdapter mAdapter = adapterMap.get(placementId + adGroup.ugId);
				if (mAdapter != null) {
					mAdapter.clean();
				}
			}
		}
		adapterMap.clear();
	}

	/**
	 * Forwards the activity pause to each stored adapter of the current group list.
	 */
	protected final void onPause() {
		if (adGroups != null) {
			for (UnitGroup adGroup : adGroups) {
				CustomRewardVideoAdapter mAdapter = adapterMap.get(placementId + adGroup.ugId);
				if (mAdapter != null) {
					mAdapter.onPause(activityRef.get());
				}
			}
		}
	}

	/**
	 * Forwards the activity resume to each stored adapter of the current group list.
	 */
	protected final void onResume() {
		if (adGroups != null) {
			for (UnitGroup adGroup : adGroups) {
				CustomRewardVideoAdapter mAdapter = adapterMap.get(placementId + adGroup.ugId);
				if (mAdapter != null) {
					mAdapter.onResume(activityRef.get());
				}
			}
		}
	}

	/**
	 * Returns null when the config has no group list, an empty list when the placement's daily or
	 * hourly cap (-1 for none) is reached, and otherwise the groups in config order minus those at
	 * their own caps or still in pacing. Example: capsD 5 with 5 shown today gives an empty list.
	 */
	private List<UnitGroup> getAvailableGroups(PlacementConfig placementConfig, String placementId) {
		long capsD = placementConfig.getUnitCapsD();
		long capsH = placementConfig.getUnitCapsH();
		
		List<UnitGroup> ugs = placementConfig.getUgList();
		if(ugs==null) return null;
		
		List<UnitGroup> availableAdGroups = new ArrayList<UnitGroup>();
		String[] gids = new String[ugs.size()];
		for(int i=0;i<ugs.size();i++){
			gids[i] = ugs.get(i).ugId;
		}
		
		CapsManager ddc = CapsManager.getInstance(appContext); //get singleton
		//current plc traffic
		CapsManager.CapsInfo resultMap = ddc.queryCaps(placementId,gids);
		
		//placement daily/hourly cap reached
		 if((capsD != -1 && resultMap.getDayShowCount() >= capsD) ||
				 (capsH != -1 && resultMap.getHourShowCount() >= capsH)){
			 return availableAdGroups;
		 }
		 
		for (UnitGroup unitGroup : ugs) {
		//skip units over their caps or still in pacing
			if( (unitGroup.capsD != -1 && resultMap.getUnitGroupDayShowCount(unitGroup.ugId) >= unitGroup.capsD ) ||
					(unitGroup.capsH != -1 && resultMap.getUnitGroupHourShowCount(unitGroup.ugId) >= unitGroup.capsH)){
				continue;
			}else if(PacingManager.getInstance().isUnitGroupInPacing(placementId, unitGroup)){
				continue;
			}else{
				availableAdGroups.add(unitGroup);
			}
		}

		return availableAdGroups;
	}

	private int getRemainingCount(PlacementConfig placementConfig, String placementId) {
		
		int leftNum = 0;
		long capsD = placementConfig.getUnitCapsD();
		long capsH = placementConfig.getUnitCapsH();

		List<UnitGroup> ugs = placementConfig.getUgList();
		
		if(ugs!=null){
			String[] gids = new String[ugs.size()];
			
			CapsManager.CapsInfo resultMap = CapsManager.getInstance(appContext).queryCaps(placementId,gids);
			if( (capsD == -1 && capsH == -1)){ //both plc day/hourly cap not limited
				leftNum = -1;//-1 not limited
			}else if(capsD == -1 && capsH > 0){ //plc hourly cap limited
				leftNum = (int)(capsH - resultMap.getHourShowCount());
			}else if(capsD > 0 && capsH == -1){ //plc day cap limited
				leftNum = (int)(capsD - resultMap.getDayShowCount());
			}else if(capsD > 0 && capsH > 0){ //both plc day/hour cap limited
				leftNum = (int)Math.min(capsH - resultMap.getHourShowCount(), capsD - resultMap.getDayShowCount());
			}
		}
		
		return leftNum;
	}

	/**
	 * Marks the loader released so the load and failure callbacks are ignored, cancels every
	 * pending timeout and drops the timeout, adapter and start-time maps. An exception while
	 * cancelling is swallowed, and the adapter and start-time maps are dropped either way.
	 */
	public final void release() {
		released = true;
		try {
			if (timeoutTasks != null) {
				Iterator<Runnable> runnableIt = timeoutTasks.values().iterator();
				while (runnableIt.hasNext()) {
					Runnable runnable = runnableIt.next();
					TaskManager.getInstance().cancel(runnable);
				}
				timeoutTasks.clear();
				timeoutTasks = null;
			}
		}catch (Exception e){}

		if (adapterMap != null) {
			adapterMap.clear();
			adapterMap = null;
		}

		if (loadStartTimes != null) {
			loadStartTimes.clear();
			loadStartTimes = null;
		}
	}
}
