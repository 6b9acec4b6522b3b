package com.a.a.a.a.d;

import org.json.JSONObject;

/**
 * One queued ad log: the event, the network, the ad type and when it happened.
 */
public class AdLog {
	private final String event;
	private final String network;
	private final String adType;
	private final long time;

	public AdLog(String event, String network, String adType) {
		this.event = event;
		this.network = network;
		this.adType = adType;
		// The time is taken when the log is made, not when it is uploaded, so a queued log keeps
		// the time of its event.
		this.time = System.currentTimeMillis();
	}

	public JSONObject toJson() throws Exception {
		JSONObject json = new JSONObject();
		json.put("type", event);
		json.put("ad_type", network);
		json.put("ad_name", adType);
		json.put("time", time);
		return json;
	}
}
