/* Stand-in for the AdLocus SDK's configuration callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.monitor;

public interface ConfigListener {
	void onConfigUpdated(AdConfig config);
}
