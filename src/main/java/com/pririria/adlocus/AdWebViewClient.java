/*
 * Handles navigation and errors inside the ad WebView: clicked resources and links open in an
 * external viewer activity, while load errors and some rejected links clear the ad's loadStarted
 * and ready flags and notify its listener of a failure.
 */
package com.pririria.adlocus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririria.adlocus.util.AdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class AdWebViewClient extends WebViewClient {

	final InterstitialAd ad;
    
	private final AtomicBoolean loading;
	
	AdWebViewClient(InterstitialAd ad, AtomicBoolean loading) {
		this.ad = ad;
		this.loading = loading;
	}
	
	@Override
    public void onLoadResource(WebView view, String url) {
    	
    	// A hit-test type above 0 (not UNKNOWN_TYPE) is taken as a click; impression requests to
    	// the ad server pass through, and anything else stops loading and opens in a viewer.
    	if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0 && !url.contains(AdUtils.getServerUrl() + "dev_html5/imp")) {
    		view.stopLoading();
			ad.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	}
     }
    
    @Override
     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    	// Cancels any pending readiness check so a failed load cannot later report onReceiveAd.
    	synchronized(ad.lock) {
        	if (ad.executor != null) {
        		ad.executor.shutdownNow();
        		ad.executor = null;
        	}
    	}
    	
    	synchronized(ad.loadStarted){
    		
    		ad.loadStarted.set(false);
    		
    	    synchronized(ad.ready){
    	    	
    	    	ad.ready.set(false);
    	    	
    	    	if (null != ad.listener) {
    	    		// errorCode is matched against HTTP status constants: 403 is INVAILD_KEY, 404
    	    		// is NO_FILL, above 500 is SERVICE_ERROR, else NETWORK_ERROR; WebView's own
    	    		// ERROR_* codes are negative, so they land on NETWORK_ERROR.
    	    		switch (errorCode) {
    	        		case java.net.HttpURLConnection.HTTP_FORBIDDEN:
    	        			ad.listener.onFailedToReceiveAd(ad, AdLocusLayout.ErrorCode.INVAILD_KEY);
    	        			break;    			
    	        		case java.net.HttpURLConnection.HTTP_NOT_FOUND:
    	        			ad.listener.onFailedToReceiveAd(ad, AdLocusLayout.ErrorCode.NO_FILL);
    	        			break;
    	        		default:
    	        			if (errorCode > 500) {
    	        				ad.listener.onFailedToReceiveAd(ad, AdLocusLayout.ErrorCode.SERVICE_ERROR);
    	        			} else {
    	        				ad.listener.onFailedToReceiveAd(ad, AdLocusLayout.ErrorCode.NETWORK_ERROR);
    	        			}
    	        	}
    	    	}
    	    }
    	    
    	}
    	    	
		super.onReceivedError(view, errorCode, description, failingUrl);

     }

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
		if (!url.startsWith("http://") && !url.contains(AdUtils.getDomain()) && !url.startsWith("tel")){
			
			view.setVisibility(View.GONE);
			
			// Sets the loading flag shared with whoever created this client.
			synchronized(loading){
				if (!loading.get()) {
    				loading.set(true);
				}
			}
			
			AdListener listener = ad.listener;
			
		    synchronized(ad.loadStarted){

		    	ad.loadStarted.set(false);
		    	
		    	synchronized(ad.ready){

			    	ad.ready.set(false);

    				if (null != listener) {
    					listener.onFailedToReceiveAd(ad, AdLocusLayout.ErrorCode.NETWORK_ERROR);
    				}
		    	}
		    }
			
		} else {
			
			Activity activity = ad.activity;
			
			if (activity != null) {
				
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));				
				
			}
		}
		
		// Returning true keeps the WebView from navigating on its own in both branches.
		return true;
    }   	
	
}
