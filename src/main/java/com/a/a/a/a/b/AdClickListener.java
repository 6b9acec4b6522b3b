/*
 * Click handler for an AdDialog that opens the ad whose id the dialog holds.
 */
package com.a.a.a.a.b;

import android.view.View;

import com.bradaNo.UnityApiAbsent;

class AdClickListener implements View.OnClickListener{

	final AdDialog dialog;
	
	AdClickListener(AdDialog dialog)
	{
		this.dialog = dialog;
	}
	/**
	 * Integer.parseInt throws NumberFormatException when adId is not a decimal integer, and
	 * nothing here catches it.
	 */
	@Override
	public void onClick(View v) {
		//跳转广告界面
		UnityApiAbsent.showAd(Integer.parseInt(dialog.adId));
		
		 
		
	}

}
