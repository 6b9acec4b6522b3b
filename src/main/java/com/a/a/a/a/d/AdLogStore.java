/*
 * Keeps a queue of ad logs as one JSON array string in the private preferences file "log_file"
 * under "log_key". It posts that queue to the ad log URL together with channel and device details.
 * addLog appends each log, and on its first call it starts a LogUploader whose onUpload callback
 * runs uploadLogs. The uploading flag skips an upload while another is running. addLog and the
 * trim after a successful post both lock on the store, so they don't interleave.
 */
package com.a.a.a.a.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.AdsController;
import com.a.a.a.a.l.HttpUtil;
import com.urlabsent.ConfigAbsent;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLogStore {
	/**
	 * Lazily created singleton; later calls get the same instance whatever Context they pass.
	 */
	public static AdLogStore instance = null;
	
	private SharedPreferences prefs = null;
	private Context context = null;
	private LogUploader uploader = null;
	
	private boolean uploading = false;
	
	private AdLogStore(Context con){
		prefs = con.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		
		context = con;
	}
	
	public static AdLogStore getInstance(Context context){
		if (instance == null){
			instance = new AdLogStore(context);
		}
		
		return instance;
	}
	
	/**
	 * Reads the stored array, appends log.toJson() and writes it back with commit(), so the append
	 * is on disk before the method returns. An empty stored string starts a new array, and any
	 * exception, such as unparsable stored text, is printed and the log is dropped.
	 */
	public synchronized void addLog(AdLog log){
		try {
			String logString = prefs.getString("log_key", "");
			JSONArray jarray = null;
			if ("".equals(logString)) {
				jarray = new JSONArray();
			} else {
				jarray = new JSONArray(logString);
			}
			jarray.put(log.toJson());

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("log_key", jarray.toString());
			edit.commit();
			
			// The uploader is created and started once, on the first added log.
			if (uploader == null){
				uploader = new LogUploader(context);
				uploader.setListener(new LogUploader.Listener() {
					
					@Override
					public void onUpload() {
						uploadLogs();
						
					}
					
					@Override
					public void onFinish() {
						
						
					}
				});
				
				uploader.start();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void uploadLogs(){
		
		if(uploading) return;
		uploading = true;
		
		// Takes a snapshot now; on success only the snapshot's logs are removed, so logs added
		// while the POST is running stay for the next upload.
		final String logs = prefs.getString("log_key", "");
		// An empty queue needs no thread, so the flag is cleared at once.
		if ("".equals(logs)) {
			uploading = false;
			return;
		}
		
		Thread thread = new Thread(){
			public void run(){
				try{
					JSONArray jarray = new JSONArray(logs);
					JSONObject jobj = new JSONObject();
					jobj.put("data", jarray.toString());
					String channel = getCgId(context);
					
					// The cgId meta-data is split as channelId_gameId, so "12_345" sends channelId
					// 12 and gameId 345; a value without '_' adds neither field.
					if (channel != null && !channel.equals("")) {
						if (channel.contains("_")) {
							String[] arr = channel.split("_");
							String chId = arr[0];
							String gId = arr[1];
							jobj.put("gameId", gId);
							jobj.put("channelId", chId);
						}
					}

					jobj.put("packageName", context.getPackageName());

					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// The SIM operator code is sent under the key "imsi"; null becomes an empty
					// string.
					String sim = tm.getSimOperator();
					if (sim == null || "".equals(sim)) {
						sim = "";
					}

					String androidId = Settings.Secure.getString(context
							.getContentResolver(), Settings.Secure.ANDROID_ID);
					String androidVersion = Build.VERSION.RELEASE;

					jobj.put("androidVersion", androidVersion);
					jobj.put("androidId", androidId);
					jobj.put("imsi", sim);
					jobj.put("adversion", AdsController.sdkVersion);
					
					AppLog.logInfo(jobj.toString());
					String result = HttpUtil.post(ConfigAbsent.getInstance().getURL_SEND_ADLOG(), jobj.toString());
					
					// Sent logs are removed only on status 1; any other reply or an exception keeps
					// the logs for the next attempt.
					JSONObject jResult = new JSONObject(result);
					if(jResult.has("status") && jResult.getInt("status") == 1){
						synchronized (AdLogStore.this) {
							JSONArray stored = new JSONArray(prefs.getString("log_key", "[]"));
							JSONArray rest = new JSONArray();
							// Starts past the snapshot's length because addLog only appends, so
							// the sent logs are still first in the stored array. For example, with
							// 3 sent and 5 stored, only entries 3 and 4 remain.
							for (int i = jarray.length(); i < stored.length(); i++) {
								rest.put(stored.get(i));
							}
							SharedPreferences.Editor edit = prefs.edit();
							// An empty remainder is stored as "", which uploadLogs and addLog both
							// treat as an empty queue.
							edit.putString("log_key", rest.length() == 0 ? "" : rest.toString());
							edit.commit();
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Cleared after both success and failure, so the next onUpload can start a new
				// upload.
				uploading = false;
			}
		};
		
		thread.start();
	}

	/**
	 * Reads the "cgId" string from the app's manifest meta-data. Returns "" if the lookup throws,
	 * including when there is no meta-data bundle, and null when the bundle lacks the key.
	 */
	public static String getCgId(Context context) {
		String result = "";
		try {
			ApplicationInfo appInfo;
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			result = appInfo.metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
