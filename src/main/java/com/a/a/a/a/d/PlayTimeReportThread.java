/*
 * Thread that, when started, posts one prebuilt body to the ad play time interval URL;
 * AdStatReporter.logEvent creates one for each averaged report.
 */
package com.a.a.a.a.d;

import com.a.a.a.a.l.HttpUtil;
import com.urlabsent.ConfigAbsent;

final class PlayTimeReportThread extends Thread{
	final String data;
	
	PlayTimeReportThread(String data)
	{
		this.data = data;
	}
	public void run(){
		super.run();
		HttpUtil.post(ConfigAbsent.getInstance().getURL_STAT_ADPLAY_TIMEINTERVEL(), data);
	}
}
