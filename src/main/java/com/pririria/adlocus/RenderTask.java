/*
 * Runnable that renders the ad on its layout if the weakly held layout has not been collected;
 * otherwise it does nothing.
 */
package com.pririria.adlocus;

import java.lang.ref.WeakReference;

class RenderTask implements Runnable {

	private WeakReference layoutRef;
	
	public RenderTask(AdLocusLayout layout) {
		layoutRef = new WeakReference<AdLocusLayout>(layout); 
	}
	
	@Override
    public void run() {

		AdLocusLayout layout = (AdLocusLayout) layoutRef.get();
		
		if (layout == null) return;
		
		layout.renderAd();
        
    }
	
}
