package com.a.a.a.a.e;

import com.adsdk.core.base.ads.channel.AdNetwork;

/**
 * One ad of a slot: its network, weight and daily show limit.
 */
public class Ad {
	private String channelName = "";
	private int weight;
	private int limit;

	public AdNetwork getChannelName() {
		return AdNetwork.ParseType(channelName);
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Daily show limit; AdDispatcher compares it with today's count for this ad's network.
	 */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
