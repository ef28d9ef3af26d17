/* Stand-in for an outside ad SDK that no registry serves (legacy AdMob): a placeholder banner of the
 * size asked for, which keeps the last request it loads. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	public final AdSize adSize;
	public AdRequest loaded;
	public boolean destroyed;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		adSize = size;
		setText("AdMob ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(200, 40, 40));
	}

	/**
	 * Only stores the request, whereas the AdMob SDK fetches an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		if (!destroyed)
			loaded = request;
	}

	public void destroy() {
		destroyed = true;
	}
}
