/*
 * Holds one ad slot's settings, filled by parseFromJson from a server JSON object. Parsing also
 * reaches outside the slot: a raw ad_type of 2 sets AdDispatcher's show flags, and each complete
 * ad entry registers its channel with AdChannelQueue under the slot's type. rollPosition then uses
 * the parsed position weights as chances out of 1000.
 */
package com.a.a.a.a.e;

import com.adsdk.core.base.AppLog;
import com.adsdk.core.base.ads.channel.AdChannelQueue;
import com.adsdk.core.base.ads.dispatch.AdDispatcher;
import com.a.a.a.a.l.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSlot {

	private int id;
	private PopStrategy popStrategy;
	
	private ArrayList<Ad> ads;
	
	private AdType adType;
	
	private float price;
	
	private HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();
	
	private ArrayList<String> channels = null;
	
	private boolean display = true;
	
	public void setId(int id) {
		this.id = id;
	}
	public PopStrategy getPopStrategy() {
		return popStrategy;
	}
	/**
	 * Maps 1 to 4 onto the strategies in declaration order; any other value leaves popStrategy
	 * unchanged, which is null on a fresh slot.
	 */
	private void setPopType(int type) {
		if(type == 1)
		{
			popStrategy = PopStrategy.概率;
		}
		else if(type == 2)
		{
			popStrategy = PopStrategy.顺序;
		}
		else if(type == 3)
		{
			popStrategy = PopStrategy.切换;
		}
		else if(type == 4)
		{
			popStrategy = PopStrategy.优先;
		}
	}
	
	public AdType getAdType() {
		return adType;
	}
	public void setAdType(int i) {
		
		adType = AdType.Parse(i);
	}
	
	/**
	 * Copies the list, so later changes to the caller's list don't reach the slot.
	 */
	public void setChannels(ArrayList<String> channels){
		
		this.channels = new ArrayList<String>();
		this.channels.addAll(channels);
	}
	
	/**
	 * Any positive value shows the slot; 0 or a negative value hides it.
	 */
	public void setDisplay(int i){
		display = i>0;
	}
	
	public ArrayList<Ad> getAds() {
		return ads;
	}
	public void setAds(ArrayList<Ad> ads) {
		this.ads = ads;
	}
	
	public void setPrice(float price){
		this.price = price;
	}
	public enum AdType{
		Null(-1), AD(0), Video(1), Banner(2);
		public int value = 0;
		AdType(int value)
		{
			this.value = value;
		}
		
		/**
		 * Server codes are one above the enum's value fields: 1 gives AD (value 0), 2 gives Video
		 * and 3 gives Banner. Anything else, 0 included, gives Null.
		 */
		public static AdType Parse(int i)
		{
			return (i==1)?AD: ((i==2)?Video:((i==3)?Banner:Null));
		}
	}
	
	public enum PopStrategy
	{
		概率, 顺序, 切换, 优先
	}
	
	public void parseFromJson(JSONObject json_slot) {
		try{
			setId(JsonUtil.getInt(json_slot, "id", 0));
			setPopType(JsonUtil.getInt(json_slot, "pop_type", 0));
			setAdType(JsonUtil.getInt(json_slot, "ad_type", 0));
			setPrice(JsonUtil.getFloat(json_slot, "ad_price", 0.0f));
			// Raw code 2 is the one Parse maps to Video, so these dispatcher flags come only from
			// video slots.
			if(JsonUtil.getInt(json_slot,"ad_type",0) == 2)
			{
				if(json_slot.has("fb_is_show"))
					{
						AdDispatcher.getInstance().fbIsShow = json_slot.getInt("fb_is_show");
					}
				if(json_slot.has("adm22ob_is_show"))
					{
						AdDispatcher.getInstance().admIsShow = json_slot.getInt("adm22ob_is_show");
					}
				
			}
			
			if(json_slot.has("channel_id"))
			{
				String channelid = json_slot.getString("channel_id");
				if(!"".equals(channelid))
				{
					// Channel ids are separated by '|', so "a|b" gives two channels.
					String[] temp = channelid.split("\\|");
					if(temp != null && temp.length != 0)
					{
						ArrayList<String> alist = new ArrayList<String>();
						for(int i = 0; i < temp.length; i++)
						{
							alist.add(temp[i]);
						}
						setChannels(alist);
					}
				}
			}
			
			
			setDisplay(JsonUtil.getInt(json_slot, "display", 1));
			// Position parsing has its own try, so a bad position list doesn't stop the ad list
			// from being read.
			try{
				if(json_slot.has("position_detail")){
					
					JSONArray positionArray = json_slot.getJSONArray("position_detail");
					if(positionArray!=null && positionArray.length()!=0){
						for(int i=0;i<positionArray.length();i++){
							String positionStr = positionArray.get(i).toString();
							if(!"".equals(positionStr))
							{
								// Each entry is position_weight, such as "2_300". An entry whose
								// numbers don't parse is logged and skipped, and a repeated
								// position keeps the last weight.
								String[] temp = positionStr.split("_");
								if(temp!=null && temp.length > 1)
								{
									int position = 0;
									int weight = 0;
									try{
										position = Integer.parseInt(temp[0]);
										weight = Integer.parseInt(temp[1]);
									}
									catch(Exception e){
										AppLog.logException(e);
										continue;
									}
									positions.put(position, weight);
								}
							}
						}
						
					}
					
				}
			}
			catch(Exception e){
				AppLog.logException(e);
			}
			
			
			if(json_slot.has("ad_detail"))
			{
				JSONArray ad_detail = json_slot.getJSONArray("ad_detail");
				if(ad_detail != null && ad_detail.length() > 0)
				{
					ArrayList<Ad> aList = new ArrayList<Ad>();
					for(int i = 0; i < ad_detail.length(); i++)
					{
						String detail = ad_detail.getString(i);
						// An entry containing '_' always adds an Ad, but it is filled only when it
						// has at least three parts, channel_weight_limit: "x_5_2" gives channel x,
						// weight 5 and limit 2. A non-numeric weight or limit throws to the outer
						// catch, so setAds is skipped.
						if(detail.contains("_"))
						{
							Ad ad = new Ad();
							aList.add(ad);
							String[] temp = detail.split("_");
							if(temp.length >= 3)
							{
								ad.setChannelName(temp[0]);
								ad.setWeight(Integer.parseInt(temp[1]));
								ad.setLimit(Integer.parseInt(temp[2]));
								
								// A Null ad type registers no channel.
								if(getAdType() == AdType.Video){
									AdChannelQueue.addChannel(AdType.Video, ad.getChannelName());
								}
								else if(getAdType() == AdType.AD)
								{
									AdChannelQueue.addChannel(AdType.AD, ad.getChannelName());
								}
								else if(getAdType() == AdType.Banner)
								{
									AdChannelQueue.addChannel(AdType.Banner, ad.getChannelName());
								}
							}
						}
					}
					
					setAds(aList);
				}
			}
			
		}catch(Exception e){
			AppLog.logException(e);
		}
	}
	
	/**
	 * Passes with chance weight/1000: weight 300 passes when nextInt(1000) returns 0 to 299, 30%
	 * of the time. A weight of 1000 or more always passes, and an unknown position never does.
	 */
	public boolean rollPosition(int position){
		if(positions.containsKey(position)){
			return positions.get(position)>(new Random().nextInt(1000));
		}
		return false;
	}
}
