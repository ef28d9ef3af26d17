/*
 * Records the layout's visibility and, when it becomes visible while not rotating, sets rotating
 * and starts rotation at once, so repeated visible events start it only once.
 */
package com.pririria.adlocus;

import com.pririria.adlocus.util.OnVisibilityChangeListener;

class VisibilityListener implements OnVisibilityChangeListener {

	final AdLocusLayout layout;

	VisibilityListener(AdLocusLayout layout) {
        this.layout = layout;
    }
	
    @Override
    public void onVisibilityChanged(boolean isVisibile) {

        layout.visible = isVisibile;

        if (isVisibile && !layout.rotating) {
        	layout.rotating = true;
            layout.rotateThreadedNow();
        }
    }
	
}
