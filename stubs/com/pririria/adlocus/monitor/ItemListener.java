/* Stand-in for the AdLocus SDK's Wi-Fi scan callback (the vendor's code, not served by any registry). */
package com.pririria.adlocus.monitor;

public interface ItemListener {
	void onPushItems(PushItem[] items);
}
