/*
 * WebView for an interstitial ad whose loadUrl fetches the page on an AdFetchThread instead of
 * loading the URL directly.
 */
package com.pririria.adlocus;

import android.content.Context;
import android.webkit.WebView;

class AdWebView extends WebView {
		
	final InterstitialAd ad;
	
	AdWebView(InterstitialAd ad, Context context) {
		super(context);		
		this.ad = ad;
	}
	
	@Override
	public void loadUrl(String url) {
		
		new AdFetchThread(this, url).start();
	
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		
		invalidate();
		
		super.onMeasure(widthSpec, heightSpec);
		
	}
	
}
