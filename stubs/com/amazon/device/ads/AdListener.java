/* Stand-in for an outside ad SDK that no registry serves (Amazon mobile ads). */
package com.amazon.device.ads;

public interface AdListener {
	void onAdFailedToLoad(AdLayout view, AdError error);
	void onAdLoaded(AdLayout view, AdProperties adProperties);
	void onAdExpanded(AdLayout view);
	void onAdCollapsed(AdLayout view);
}
