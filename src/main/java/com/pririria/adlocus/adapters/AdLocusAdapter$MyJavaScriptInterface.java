package com.pririria.adlocus.adapters;

import android.webkit.JavascriptInterface;

import com.pririria.adlocus.AdLocusLayout;

/**
 * This is JavaScript Interface class. when JavaScript call the specified method name, through this class to notify AdLocus
 * the next Ad has loaded finished.
 *
 */
class AdLocusAdapter$MyJavaScriptInterface {
	final AdLocusAdapter adapter;

	/** Instantiate the interface for the given layout */
	AdLocusAdapter$MyJavaScriptInterface(AdLocusAdapter adapter, AdLocusLayout adLocusLayout) {
		this.adapter = adapter;
		this.adLocusLayout = adLocusLayout;
	}
	private AdLocusLayout adLocusLayout;

	/**
	 * This is name of you'll access the JavaScript method. Pages reach only annotated methods.
	 */
	@JavascriptInterface
	public void showHTML(String delay) {
		int parsedDelay = 0;
		try {
			parsedDelay = Integer.valueOf(delay);
		} catch (Exception e) {
			
		}
		adLocusLayout.rotateThreadedDelayed(parsedDelay);
	}
}
