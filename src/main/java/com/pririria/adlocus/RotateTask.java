/*
 * Runnable that calls rotateAd on the layout, held weakly so that a pending task does nothing once
 * the layout has been collected.
 */
package com.pririria.adlocus;

import java.lang.ref.WeakReference;

class RotateTask implements Runnable {

	private WeakReference layoutRef;
	
	public RotateTask(AdLocusLayout layout) {
		layoutRef = new WeakReference<AdLocusLayout>(layout); 
	}
	
	@Override
    public void run() {

		AdLocusLayout layout = (AdLocusLayout) layoutRef.get();
		
		if (layout == null) return;
		
        layout.rotateAd();
        
    }
	
}
