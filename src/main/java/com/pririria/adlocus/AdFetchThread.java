/*
 * Fetches an ad page over HTTP on its own thread and either hands the body to the WebView on the
 * UI thread or, on any non-200 status, resets the ad's shared load state and reports an error code
 * to its listener.
 */
package com.pririria.adlocus;

import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;

class AdFetchThread extends Thread {

	final AdWebView webView;
	
	private final String url;
	
	AdFetchThread(AdWebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}
	
	public void run() {
		
		HttpRequest request = new HttpRequest(url);
	    request.setTimeout(30*1000);
	    request.run();
	    
	    int status = request.getStatusCode();
	    
	    if (status == java.net.HttpURLConnection.HTTP_OK) {
	    	
	    	// A WebView takes calls on the UI thread only.
	    	final String page = request.getResponse();
	    	webView.ad.activity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			// Relative links in the page resolve against AdUtils.getBaseUrl(), while the
	    			// request url is recorded as the history URL.
	    			webView.loadDataWithBaseURL(AdUtils.getBaseUrl(), page, "text/html", "utf-8", url);
	    		}
	    	});
			
	    } else {
	    	
            // Cancels any pending readiness check before the flags are cleared, then takes
            // loadStarted before ready, the same order ProgressReadyTask uses.
            synchronized(webView.ad.lock) {
            	if (webView.ad.executor != null) {
            		webView.ad.executor.shutdownNow();
            		webView.ad.executor = null;
            	}
            }    
	    	
	    	synchronized(webView.ad.loadStarted){
	    		
	    		webView.ad.loadStarted.set(false);
	    		
	    	    synchronized(webView.ad.ready){
	    	    	
	    	    	webView.ad.ready.set(false);
	    	    	
	    	    	if (null != webView.ad.listener) {
		            	// Status mapping: 403 gives INVAILD_KEY, 404 gives NO_FILL, anything above
		            	// 500 gives SERVICE_ERROR, and everything else, including exactly 500 or a
		            	// 3xx, gives NETWORK_ERROR.
		            	switch (status) {
			        		case java.net.HttpURLConnection.HTTP_FORBIDDEN:
			        			webView.ad.listener.onFailedToReceiveAd(webView.ad, AdLocusLayout.ErrorCode.INVAILD_KEY);
			        			break;
			        		case java.net.HttpURLConnection.HTTP_NOT_FOUND:
			        			webView.ad.listener.onFailedToReceiveAd(webView.ad, AdLocusLayout.ErrorCode.NO_FILL);
			        			break;
			        		default:
			        			if (status > 500) {
			        				webView.ad.listener.onFailedToReceiveAd(webView.ad, AdLocusLayout.ErrorCode.SERVICE_ERROR);
			        			} else {
			        				webView.ad.listener.onFailedToReceiveAd(webView.ad, AdLocusLayout.ErrorCode.NETWORK_ERROR);
			        			}
		            	}
	            	}
	
	    	    }
	    		
	    	}
	    	
	    }	
	}
	
}
