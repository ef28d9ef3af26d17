package com.pririria.adlocus.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pririria.adlocus.AdLocusLayout;
import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;
import com.pririria.adlocus.view.AdWebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one WebView that loads ad HTML and hands the finished view to the layout.
 */
public class AdLocusAdapter {
	
	/**
	 * Held weakly so the adapter does not keep the layout alive; every use must handle a cleared
	 * reference.
	 */
	protected final WeakReference<AdLocusLayout> layoutRef;
	WebView webView;
	
	public AdLocusAdapter (AdLocusLayout adLocusLayout) {
		layoutRef = new WeakReference<AdLocusLayout>(adLocusLayout);
		initWebView(adLocusLayout);
	}
	
	/**
	 * Returns early without creating a WebView when the activity has been released.
	 */
	private void initWebView(AdLocusLayout adLocusLayout) {
		Activity activity = adLocusLayout.activityRef.get();
		if(activity == null) {
			return;
		}
	    WebView webView = new AdWebView(activity);
	    // The "HtmlViewer" name must match the script that AdWebChromeClient injects.
	    webView.addJavascriptInterface(new MyJavaScriptInterface(this, adLocusLayout), "HtmlViewer");
	    // Shared by both clients so that showing or rotating happens only once per load
	    final AtomicBoolean webViewLoaded = new AtomicBoolean(false);
	    webView.setWebChromeClient(new AdWebChromeClient(this, webViewLoaded, adLocusLayout, webView));
	    webView.setWebViewClient(new AdWebViewClient(this, adLocusLayout, webViewLoaded));
	    this.webView = webView;
	}
	
	/**
	 * Create the AdLocus Ad View which holds the WebView which can display the Ad
	 */
	public ViewGroup createAdView(Context context, AdLocusLayout adLocusLayout) {
		// Width and height are the layout's ad size times the screen scale. The same pair sizes
		// both the outer layout and the centered WebView.
		double scale = AdUtils.getScale();
		int requestWidth = AdUtils.scaleSize(AdUtils.getAdWidth(adLocusLayout.getAdSize()), scale);
		int requestHeight = AdUtils.scaleSize(AdUtils.getAdHeight(adLocusLayout.getAdSize()), scale);
		RelativeLayout layout = new RelativeLayout(context);
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(requestWidth, requestHeight);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(requestWidth, requestHeight);
		layout.setLayoutParams(params);
		layout.addView(webView, rlp);
		return layout;
	}
	
	//start webview request Ad 
	public void requestAd() {
		AdLocusLayout adLocusLayout = layoutRef.get();
		if(adLocusLayout == null) {
			return;
		}
		final String strUrl = adLocusLayout.urlBuilder.buildUrl();
			
		// Handed to the layout's scheduler with no delay, so the request does not run on the
		// calling thread.
		final HttpRequest request = new HttpRequest(strUrl);		
		request.setHost(AdUtils.getAdHost());
		request.setCallback(new ResponseHandler(this, strUrl));	
		adLocusLayout.scheduler.schedule(request, 0, TimeUnit.SECONDS);
   }
  	
	//Set the Ad View into the AdLocusLayout, and rotate to the next one if it cannot be created
	public void displayAd() {	
		final AdLocusLayout adLocusLayout = layoutRef.get();
		if(adLocusLayout == null) {
			return;
		}
		Activity activity = adLocusLayout.activityRef.get();
		if(activity == null) {
			return;
		}
		ViewGroup adView = createAdView(activity, adLocusLayout);
		if(adView != null) {
			adLocusLayout.pushSubView(adView);
		} else {
			adLocusLayout.rotateThreadedNow();
		}
	}
  /**
   * Stops any load in progress, calls the page's gs() function, then replaces the page with a
   * blank one.
   */
  public void clearWebView()
  {
      webView.stopLoading();
      webView.loadUrl("javascript:gs();");
      webView.loadUrl("about:blank");
  }

	/**
	 * This is JavaScript Interface class. when JavaScript call the specified method name, through this class to notify AdLocus
	 * the next Ad has loaded finished.
	 *
	 */
	static class MyJavaScriptInterface {
		final AdLocusAdapter adapter;

		/** Instantiate the interface for the given layout */
		MyJavaScriptInterface(AdLocusAdapter adapter, AdLocusLayout adLocusLayout) {
			this.adapter = adapter;
			this.adLocusLayout = adLocusLayout;
		}
		private AdLocusLayout adLocusLayout;

		/**
		 * This is name of you'll access the JavaScript method. Pages reach only annotated methods.
		 */
		@JavascriptInterface
		public void showHTML(String delay) {
			int parsedDelay = 0;
			try {
				parsedDelay = Integer.valueOf(delay);
			} catch (Exception e) {
				
			}
			adLocusLayout.rotateThreadedDelayed(parsedDelay);
		}
	}
}
