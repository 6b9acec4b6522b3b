/*
 * Builds small JSON event bodies with RequestBuilder and posts each one on its own new thread, so
 * callers never wait on the network. reportShow, reportClick, reportSkip and reportCompletion
 * differ only in the "type" value, and all four post to the ad show URL. reportConnection passes
 * the Android ID to FlurryApiAbsent and FacebookAbsent, then posts to the connect check URL.
 * logEvent keeps per-event interval lists in static fields and hands their average to
 * PlayTimeReportThread.
 */
package com.a.a.a.a.d;

import android.provider.Settings;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.adsdk.core.base.ads.HostConfig;
import com.a.a.a.a.l.HttpUtil;
import com.a.a.a.a.l.RequestBuilder;
import com.gardefen.absentflurry.FlurryApiAbsent;
import com.gardefen.fbabsent.FacebookAbsent;
import com.urlabsent.ConfigAbsent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Static reporters that post ad events in the background; every method returns at once unless the
 * channel is the default one (HostConfig.isDefaultChannel).
 */
public class AdStatReporter {
	
	/**
	 * Number of intervals collected before an average is sent. At 1, every show or click after the
	 * first one triggers a report.
	 */
	private static int showSampleCount = 1;
	private static int clickSampleCount = 1;
	
	/**
	 * Zero means no event has happened yet, so the first event records a time but no interval.
	 */
	private static long lastShowTime = 0;
	private static long lastClickTime = 0;
	
	private static ArrayList<Integer> showDurations = new ArrayList<Integer>();
	private static ArrayList<Integer> clickDurations = new ArrayList<Integer>();
	
	/**
	 * The body is built on the calling thread, so a RequestBuilder failure is logged here. The
	 * post runs on the new thread and its reply is ignored.
	 */
	public static void reportShow(final String adNetwork, final String adIdentity) {
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		
		try{
			JSONObject j_log = new JSONObject();
			j_log.put("type", "show");
			j_log.put("ad_type", adNetwork);
			j_log.put("ad_name", adIdentity);
			final String body = RequestBuilder.build(j_log, AdsController.getActivity());
			
			Thread thread = new Thread(){
				public void run(){
					super.run();
					HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_SHOW(), body);
				}
			};
			thread.start();
		}
		catch(Exception e){
			AppLog.logException(e);
		}
	}
	/**
	 * Same as reportShow with type "click", posted to the same show URL.
	 */
	public static void reportClick(final String adNetwork, final String adIdentity) {
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		
		try{
			JSONObject j_log = new JSONObject();
			j_log.put("type", "click");
			j_log.put("ad_type", adNetwork);
			j_log.put("ad_name", adIdentity);
			
			
			final String body = RequestBuilder.build(j_log, AdsController.getActivity());
			Thread thread = new Thread(){
				public void run(){
					super.run();
					HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_SHOW(), body);
				}
			};
			thread.start();
		}
		catch(Exception e){
			AppLog.logException(e);
		}
	}
	/**
	 * Returns before any reporting when the Android ID is null or empty. Otherwise it calls
	 * FlurryApiAbsent.connectNum and FacebookAbsent.connNum with the ID, then posts.
	 */
	public static void reportConnection()
	{
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		
		String androidId = Settings.Secure.getString(AdsController.getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null || "".equals(androidId))
		{
			return;
		}
		FlurryApiAbsent.connectNum(androidId);
		FacebookAbsent.connNum(androidId);
		
		try{
			
			AppLog.log("统计国家数");
			JSONObject j_log = new JSONObject();
			// Starts from an empty JSON object, so the body holds only what RequestBuilder.build
			// adds.
			final String body = RequestBuilder.build(j_log, AdsController.getActivity());
			Thread thread = new Thread(){
				public void run(){
					super.run();
				String result = HttpUtil.post(ConfigAbsent.getInstance().getURL_CHECK_CONNECT(), body);
				AppLog.log("统计国家结果"+result);
				}
			};
			thread.start();
		}
		catch(Exception e){
			AppLog.logException(e);
		}
	}

	
	
	/**
	 * Same as reportShow with type "skip".
	 */
	public static void reportSkip(final String adNetwork, final String adIdentity) {
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		
		try{
			JSONObject j_log = new JSONObject();
			j_log.put("type", "skip");
			j_log.put("ad_type", adNetwork);
			j_log.put("ad_name", adIdentity);
			
			final String body = RequestBuilder.build(j_log, AdsController.getActivity());
			Thread thread = new Thread(){
				public void run(){
					super.run();
					HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_SHOW(), body);
				}
			};
			thread.start();
		}
		catch(Exception e){
			AppLog.logException(e);
		}
	}
	
	/**
	 * Same as reportShow with type "completion".
	 */
	public static void reportCompletion(final String adNetwork, final String adIdentity) {
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		
		try{
			JSONObject j_log = new JSONObject();
			j_log.put("type", "completion");
			j_log.put("ad_type", adNetwork);
			j_log.put("ad_name", adIdentity);
			
			final String body = RequestBuilder.build(j_log, AdsController.getActivity());
			Thread thread = new Thread(){
				public void run(){
					super.run();
					HttpUtil.post(ConfigAbsent.getInstance().getURL_AD_SHOW(), body);
				}
			};
			thread.start();
		}
		catch(Exception e){
			AppLog.logException(e);
		}
	}
	
	/**
	 * Integer mean rounded down, so [3, 4] gives 3; an empty list gives 0.
	 */
	private static int average(ArrayList<Integer> durations){
		int result = 0;
		if (durations.size()>0){
			int sum = 0;
			for(int duration:durations){
				sum+=duration;
			}
			result = sum / durations.size();
		}
		return result;
	}
	
	/**
	 * Records the seconds since the last show (eventId "show") or click ("click"); once a list
	 * holds its sample count, their average goes out through PlayTimeReportThread and the list
	 * starts again.
	 */
	public static void logEvent(String eventId, String adIdentity, String adValue) {
		if (!HostConfig.getInstance().isDefaultChannel()){
			return;
		}
		long now = System.currentTimeMillis();
		ArrayList<Integer> durations;
		int sample;
		if ("show".equals(eventId)) {
			if (lastShowTime > 0) {
				// The interval is kept in whole seconds, truncated: 2,900 ms after the last show
				// records 2.
				showDurations.add((int) ((now - lastShowTime) / 1000));
			}
			lastShowTime = now;
			durations = showDurations;
			sample = showSampleCount;
		} else if ("click".equals(eventId)) {
			if (lastClickTime > 0) {
				clickDurations.add((int) ((now - lastClickTime) / 1000));
			}
			lastClickTime = now;
			durations = clickDurations;
			sample = clickSampleCount;
		} else {
			// Any other event id is ignored and changes no state.
			return;
		}
		// With the default sample count of 1, this only stops the first event of each kind.
		if (durations.size() < sample) {
			return;
		}
		try {
			JSONObject j_log = new JSONObject();
			j_log.put("type", eventId);
			j_log.put("ad_type", adIdentity);
			j_log.put("ad_name", adValue);
			j_log.put("average", average(durations));
			// The list is cleared after its average is taken, so the next report uses only new
			// intervals; if build then throws, those intervals are still gone.
			durations.clear();
			new PlayTimeReportThread(RequestBuilder.build(j_log, AdsController.getActivity())).start();
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
}
