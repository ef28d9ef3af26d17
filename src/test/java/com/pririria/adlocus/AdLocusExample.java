/*
 * Drives the ad library against a local AdServer and prints what happens instead of asserting. It
 * covers an interstitial for a known and an unknown key, saved keys and the region they give, one
 * HTTP fetch and two banner rotations, then the push steps in PushExample. The test performs the
 * WebView steps the framework's shadows leave out: reporting full progress and calling the page's
 * script interface.
 */
package com.pririria.adlocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.pririria.adlocus.net.HttpUtils;
import com.pririria.adlocus.push.PushExample;
import com.pririria.adlocus.server.AdServer;
import com.pririria.adlocus.util.AdUtils;

import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.MainClass;

/**
 * The bundled ad SDK at work, against the stand-in server on loopback: an interstitial, the keys,
 * the HTTP helpers and a rotating banner. Where a device's WebView would report a loaded page or
 * run its script, the example does that part.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLocusExample extends AppRun {

	/**
	 * Polls up to 500 times, 10 ms apart, idling the main looper so posted UI work runs; it
	 * returns quietly if no page data arrives within about five seconds.
	 */
	private static void waitFor(WebView page) throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(1, "demo-key");
		// Set before the activity starts and before any ad object exists.
		System.setProperty("adlocus.server", server.getUrl());
		System.out.println("Stand-in ad server at " + server.getUrl());
		MainClass main = start();
		AdListener print = new AdListener() {
			public void onReceiveAd(Ad ad) { System.out.println("onReceiveAd " + ad.getClass().getSimpleName()); }
			public void onFailedToReceiveAd(Ad ad, AdLocusLayout.ErrorCode code) { System.out.println("onFailedToReceiveAd " + code); }
		};

		InterstitialAd ad = new InterstitialAd(main, "demo-key");
		ad.setListener(print);
		System.out.println("checkHasAd: " + ad.checkHasAd() + " (HAS_AD is " + InterstitialAd.HAS_AD + ")");
		ad.loadAd();
		WebView page = ReflectionHelpers.getField(ad, "webView");
		waitFor(page);
		// Full progress is what makes the interstitial report the ad to the listener, as
		// AdLocusTest checks.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		Thread.sleep(300);
		ad.show();
		Dialog dialog = ReflectionHelpers.getField(ad, "dialog");
		System.out.println("interstitial showing: " + dialog.isShowing());
		((ViewGroup) page.getParent()).getChildAt(1).performClick();
		System.out.println("after close, showing: " + dialog.isShowing());
		InterstitialAd unknown = new InterstitialAd(main, "other-key");
		unknown.setListener(print);
		unknown.loadAd();
		Thread.sleep(500);

		KeyManager.saveKeys(main, "tw-key", "cn-key");
		System.out.println("key here: " + KeyManager.getKey(main) + ", region " + AdUtils.getRegion(main));
		System.out.println("fetchWithParams: " + HttpUtils.fetchWithParams(server.getUrl() + "dev_html5/fs",
				Arrays.<NameValuePair>asList(new BasicNameValuePair("key", "demo-key"))));

		AdLocusLayout banner = new AdLocusLayout(main, "demo-key");
		banner.setListener(print);
		((ViewGroup) main.getWindow().getDecorView()).addView(banner);
		// Counts two fresh pages. Each pass idles the looper, skips until the banner has its
		// adapter, and acts only on a page that has a chrome client and loaded data but is not yet
		// attached to the window.
		for (int shown = 0; shown < 2;) {
			Thread.sleep(10);
			idle();
			if (banner.adapter == null)
				continue;
			WebView bannerPage = ReflectionHelpers.getField(banner.adapter, "webView");
			if (shadowOf(bannerPage).getWebChromeClient() != null && shadowOf(bannerPage).getLastLoadDataWithBaseURL() != null
					&& !bannerPage.isAttachedToWindow()) {
				shadowOf(bannerPage).getWebChromeClient().onProgressChanged(bannerPage, 100);
				idle();
				// The regex drops everything up to the opening body tag and from the closing one
				// on, leaving only the ad's body markup.
				System.out.println("banner page: " + shadowOf(bannerPage).getLastLoadDataWithBaseURL().data.replaceAll(".*<body[^>]*>|</body>.*", ""));
				// Calling showHTML with "1" does what the page's script would do: it hands the
				// interface the page's delay, and the banner then rotates.
				ReflectionHelpers.callInstanceMethod(shadowOf(bannerPage).getJavascriptInterface("HtmlViewer"), "showHTML",
						ReflectionHelpers.ClassParameter.from(String.class, "1"));
				shown++;
			}
		}
		((ViewGroup) banner.getParent()).removeView(banner);

		// The push steps use the same activity and server, before the server stops.
		PushExample.run(main, server);
		server.stop();
	}
}
