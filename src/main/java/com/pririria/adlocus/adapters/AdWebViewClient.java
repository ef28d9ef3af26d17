/*
 * Reacts to failures and link clicks inside the ad WebView. A failed load hides the view and
 * rotates to the next ad, using the loaded flag shared with AdWebChromeClient so a load that
 * already completed or failed does not rotate again; allowed clicks leave the WebView through an
 * ACTION_VIEW intent.
 */
package com.pririria.adlocus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririria.adlocus.AdListener;
import com.pririria.adlocus.AdLocusLayout;
import com.pririria.adlocus.AdLocusLayout.ErrorCode;
import com.pririria.adlocus.util.AdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class AdWebViewClient extends WebViewClient {
	final AdLocusAdapter adapter;
	private final AdLocusLayout layout;
	private final AtomicBoolean loaded;
	
	AdWebViewClient(AdLocusAdapter adapter, AdLocusLayout layout, AtomicBoolean loaded) {
		this.adapter = adapter;
		this.layout = layout;
		this.loaded = loaded;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
  		// A failure of the delay-reporting script is not treated as a failed ad: the view stays
  		// visible and rotation is scheduled with no delay.
  		if("javascript:window.HtmlViewer.showHTML(document.getElementsByName('second')[0].getAttribute('content'));".equals(failingUrl)) {
  			layout.rotateThreadedDelayed(0);
		} else {
			view.setVisibility(View.GONE);
  			synchronized (loaded) {
				if(!loaded.get()) {
					loaded.set(true);
		  			layout.rotateThreadedNow();
				}
			}
 		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		//URLs that are neither HTTP, tel, nor on the ad host count as a failed Ad
		Uri uri = Uri.parse(url);
		if(!isAllowedUrl(uri)) {
			view.setVisibility(View.GONE);
  			synchronized (loaded) {
				if(!loaded.get()) {
					loaded.set(true);
		  			layout.rotateThreadedNow();
				}
			}
			// The listener gets NETWORK_ERROR for each disallowed link, even when the flag was
			// already set and no rotation ran.
			AdListener adListener = layout.getListener();
			if(adListener != null) {
				adListener.onFailedToReceiveAd(layout, AdLocusLayout.ErrorCode.NETWORK_ERROR);
			}
			return true;			
		}
		Activity activity = layout.activityRef.get();
		if(activity != null){
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		// Returning true keeps the WebView from navigating itself; nothing opens if the activity
		// is gone.
		return true;
	}

	private static boolean isAllowedUrl(Uri uri) {
		String scheme = uri.getScheme();
		if(scheme == null) {
			return false;
		}
		if("http".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme)) {
			return true;
		}
		String adHost = AdUtils.getAdHost();
		// Authority is compared as well as host, so an https link to the ad host that carries a
		// port still matches by host alone; a null ad host rejects every https link.
		return "https".equalsIgnoreCase(scheme) && adHost != null
				&& (adHost.equalsIgnoreCase(uri.getHost()) || adHost.equalsIgnoreCase(uri.getAuthority()));
	}
}
