/*
 * Background step of ad rotation: builds the layout's MessageParser on first use, fetches an ad
 * while the layout is active, and then renders it, retries or stops rotating depending on the
 * parser's error code.
 */
package com.pririria.adlocus;

import android.app.Activity;
import android.content.Context;

import com.pririria.adlocus.util.AdUtils;

import java.lang.ref.WeakReference;

class LoadAdTask implements Runnable {

	/**
	 * Weak references keep a queued task from holding the layout or its activity alive; a cleared
	 * reference ends the task quietly.
	 */
	private WeakReference layoutRef;
	
	private String adKey;
	
	private int adType;
	
	private AdLocusTargeting targeting;
	
	public LoadAdTask(AdLocusLayout layout, String adKey, int adType, AdLocusTargeting targeting) {		
        
		layoutRef = new WeakReference<AdLocusLayout>(layout); 
		
		this.adKey = adKey;		
		this.adType = adType;
		this.targeting = targeting;
		
	}
	
	@Override
    public void run() {

		AdLocusLayout layout = (AdLocusLayout) layoutRef.get();
		
		if (layout == null) return;
		
		Activity activity = layout.activityRef.get();
		
		if (activity == null) return;
		
		if (layout.parser == null) {
			layout.parser = new MessageParser(new WeakReference<Context> (activity.getApplicationContext()), adKey, AdUtils.toAdType(adType),  activity.getLocalClassName(), targeting);
		}
		
		if (!layout.active) {
			layout.rotating = false;
			return;
		}
		
		layout.parser.fetch();
		
		int error = layout.parser.getErrorCode();
		
		// -999 is reported as a network error and retried at once through
		// rotateThreadedDelayed(0); rotating is left true here.
		if (error == -999) {
			
			AdListener listener = layout.getListener();
            if (listener != null) {
                listener.onFailedToReceiveAd(layout, AdLocusLayout.ErrorCode.NETWORK_ERROR);
            }
            
            layout.rotateThreadedDelayed(0);
			
		} else {
		
			// Any other non-zero code is reported as a bad key, and rotation stops until something
			// sets rotating again, such as VisibilityListener.
			if (error != 0 ) {
				
				AdListener listener = layout.getListener();
	            if (listener != null) {
	                listener.onFailedToReceiveAd(layout, AdLocusLayout.ErrorCode.INVAILD_KEY);
	            }
				
				layout.rotating = false;
				
				return;
			}
			
			layout.renderAd();
			
		}
        
    }
	
}
