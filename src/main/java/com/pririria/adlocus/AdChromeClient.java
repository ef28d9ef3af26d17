/*
 * Turns the WebView's 100% progress report into a delayed readiness check, queued on the ad's
 * shared scheduler.
 */
package com.pririria.adlocus;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class AdChromeClient extends WebChromeClient {

	final InterstitialAd ad;
	
	AdChromeClient(InterstitialAd ad){
		this.ad = ad;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
    	super.onProgressChanged(view, newProgress);
    	
    	if (newProgress == 100) {
            synchronized(ad.lock) {
            	// Under ad.lock, shutdownNow drops any check still pending from an earlier 100%
            	// report, so only the latest one runs after 100 ms; on the first report executor
            	// is null and a new one is simply created.
            	if (ad.executor != null) {
            		ad.executor.shutdownNow();
            	}
				ad.executor = Executors.newScheduledThreadPool(1);
				ad.executor.schedule(new ProgressReadyTask(this), 100, TimeUnit.MILLISECONDS);
            }
    	}	    	
    	
    }
	
}
