/* Stand-in for the AdLocus SDK's visibility callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.util;

public interface OnVisibilityChangeListener {
	void onVisibilityChanged(boolean visible);
}
