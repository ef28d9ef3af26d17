/*
 * Runs after the page finishes loading and, holding loadStarted and then ready, marks the ad ready
 * and calls onReceiveAd at most once until ready is cleared again.
 */
package com.pririria.adlocus;

class ProgressReadyTask implements Runnable {

	final AdChromeClient chromeClient;
	
	ProgressReadyTask(AdChromeClient chromeClient){
		this.chromeClient = chromeClient;
	}
	
	@Override
	public void run() {

	    synchronized(chromeClient.ad.loadStarted){
	    	
	    	synchronized(chromeClient.ad.ready){
	    	
		    	if (!chromeClient.ad.ready.get()) {
	    			//尚未就緒時才通知,避免重複回報 onReceiveAd
					chromeClient.ad.ready.set(true);
					
					chromeClient.ad.loadStarted.set(false);

					if (chromeClient.ad.listener != null) {
						chromeClient.ad.listener.onReceiveAd(chromeClient.ad);
					}
				}
	    		
	    	}
	    	
	    }
		
	}
	
}
