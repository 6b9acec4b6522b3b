package com.a.a.a.a.e;

import com.adsdk.core.base.ads.callback.AdCallback;
import com.a.a.a.a.e.AdSlot.AdType;

/**
 * One request to show an ad of a type, with the callback that gets its result.
 */
public class AdRequest {
	/**
	 * Both fields are final, so a request keeps its type and callback while it waits in
	 * AdDispatcher.
	 */
	private final AdType type;
	private final AdCallback callback;

	public AdRequest(AdType type, AdCallback callback) {
		this.type = type;
		this.callback = callback;
	}

	public AdType getType() {
		return type;
	}

	public AdCallback getCallback() {
		return callback;
	}
}
