/*
 * Click listener that dismisses the interstitial ad's dialog.
 */
package com.pririria.adlocus;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final InterstitialAd ad;
	
	DismissClickListener (InterstitialAd ad) {
		
		this.ad = ad;
		
	}

	@Override
	public void onClick(View v) {
		ad.dialog.dismiss();		
	}
	
}
