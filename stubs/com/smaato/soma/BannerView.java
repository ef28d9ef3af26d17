/* Stand-in for an outside ad SDK that no registry serves (Smaato SOMA): a placeholder banner whose
 * asyncLoadNewBanner answers as a served banner would, with NO_ERROR on the UI thread. */
package com.smaato.soma;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class BannerView extends TextView implements AdDownloaderInterface, ReceivedBannerInterface {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();
	private AdSettings adSettings;
	private UserSettings userSettings;
	public int autoReloadFrequency;
	public int loads;

	public BannerView(Context context) {
		super(context);
		setText("Smaato ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 130, 90));
	}

	public void setAdSettings(AdSettings settings) { adSettings = settings; }
	public void setUserSettings(UserSettings settings) { userSettings = settings; }
	public UserSettings getUserSettings() { return userSettings; }
	/**
	 * Only stored, whereas the SDK reloads banners at this interval.
	 */
	public void setAutoReloadFrequency(int seconds) { autoReloadFrequency = seconds; }
	public void addAdListener(AdListenerInterface listener) { listeners.add(listener); }
	public ErrorCode getErrorCode() { return ErrorCode.NO_ERROR; }

	/**
	 * Unlike the Smaato SDK, requests no ad; it counts the call and hands this placeholder to
	 * every listener.
	 */
	public void asyncLoadNewBanner() {
		loads++;
		handler.post(new Runnable() {
			public void run() {
				for (AdListenerInterface listener : listeners) {
					try {
						listener.onReceiveAd(BannerView.this, BannerView.this);
					} catch (AdReceiveFailed e) {
						setText("Smaato ad failed");
					}
				}
			}
		});
	}
}
