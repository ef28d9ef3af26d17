/* Stand-in for an outside ad SDK that no registry serves (Amazon mobile ads): a placeholder banner whose
 * loadAd answers as a served ad would, with onAdLoaded on the UI thread. */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdLayout extends TextView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	public int loads;
	public boolean destroyed;

	public AdLayout(Activity activity, AdSize size) {
		super(activity);
		setText("Amazon ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 153, 0));
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Never fetches or fails, whereas the Amazon SDK loads over the network and may call
	 * onAdFailedToLoad.
	 */
	public boolean loadAd(AdTargetingOptions options) {
		loads++;
		if (destroyed)
			return false;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null && !destroyed)
					listener.onAdLoaded(AdLayout.this, new AdProperties());
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
