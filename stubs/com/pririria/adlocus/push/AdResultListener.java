/* Stand-in for the AdLocus SDK's push check callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.push;

public interface AdResultListener {
	void onError(int code);
	void onReady(String link, int type, int interval, long id);
}
