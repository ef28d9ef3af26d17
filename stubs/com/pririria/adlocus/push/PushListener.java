/* Stand-in for the AdLocus SDK's push callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.push;

public interface PushListener {
	void onPushMessage(String json);
}
