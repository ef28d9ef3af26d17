/* Stand-in for the AdLocus SDK's banner view (the vendor's code, not served by any registry): it
 * holds the activity, key, ad type, targeting and listener, runs the SDK's rotation tasks on
 * its scheduler and its UI handler, and clears the adapter whose view a new ad replaces. */
package com.pririria.adlocus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.pririria.adlocus.adapters.AdLocusAdapter;
import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;
import com.pririria.adlocus.util.OnVisibilityChangeListener;

public class AdLocusLayout extends FrameLayout implements Ad {
	public enum ErrorCode { INVAILD_KEY, NO_FILL, SERVICE_ERROR, NETWORK_ERROR }

	/** Gives the address of the banner request. */
	public class UrlBuilder {
		public String buildUrl() {
			HttpRequest params = new HttpRequest();
			AdUtils.addAdParams(getContext(), params, key, adType, activityRef.get().getLocalClassName(), targeting);
			return AdUtils.getBannerUrl() + "?" + params.getQueryString();
		}
	}

	public static final int BANNER = 0;

	public final WeakReference<Activity> activityRef;
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final UrlBuilder urlBuilder = new UrlBuilder();
	private final String key;
	private final int adType;
	private final AdLocusTargeting targeting;
	private final OnVisibilityChangeListener visibilityListener = new VisibilityListener(this);
	private AdListener listener;
	/** The adapter whose page is loading or showing. */
	volatile AdLocusAdapter adapter;
	/** The adapter whose view is showing. */
	private AdLocusAdapter shown;
	volatile MessageParser parser;
	volatile boolean active = true, rotating, visible;

	public AdLocusLayout(Activity activity, String key) {
		this(activity, key, BANNER, null);
	}

	public AdLocusLayout(Activity activity, String key, int adType, AdLocusTargeting targeting) {
		super(activity);
		AdUtils.init(activity);
		activityRef = new WeakReference<Activity>(activity);
		this.key = key;
		this.adType = adType;
		this.targeting = targeting;
	}

	@Override
	public void setListener(AdListener listener) { this.listener = listener; }
	public AdListener getListener() { return listener; }
	public int getAdSize() { return 1; }

	public void rotateThreadedNow() {
		rotateThreadedDelayed(0);
	}

	public void rotateThreadedDelayed(int seconds) {
		if (active)
			scheduler.schedule(new RotateTask(this), seconds, TimeUnit.SECONDS);
	}

	void rotateAd() {
		new LoadAdTask(this, key, adType, targeting).run();
	}

	void renderAd() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new RenderTask(this));
			return;
		}
		adapter = new AdLocusAdapter(this);
		adapter.requestAd();
	}

	public void pushSubView(ViewGroup adView) {
		if (shown != null)
			shown.clearWebView();
		shown = adapter;
		removeAllViews();
		addView(adView);
		if (listener != null)
			listener.onReceiveAd(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		visibilityListener.onVisibilityChanged(isShown());
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visibilityListener.onVisibilityChanged(visibility == VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		active = false;
		scheduler.shutdownNow();
		super.onDetachedFromWindow();
	}
}
