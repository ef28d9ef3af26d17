/*
 * Checks the ad library's observable behaviour against a local AdServer that is started afresh for
 * each test. It covers interstitial load, show and close, checkHasAd's three results, keys chosen
 * by locale, the HTTP helpers' response bodies, and banner rotation and its stop on an unknown
 * key. Listener callbacks land in a queue that heard() drains while running the main looper, so a
 * test can wait for each callback in order.
 */
package com.pririria.adlocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.pririria.adlocus.net.HttpUtils;
import com.pririria.adlocus.server.AdServer;
import com.pririria.adlocus.util.AdUtils;

import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.MainClass;

@RunWith(RobolectricTestRunner.class)
public class AdLocusTest extends AppRun {

	private AdServer server;
	/** What the listener hears: the ad, or the error code. */
	private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(Ad ad) { heard.add(ad); }
		public void onFailedToReceiveAd(Ad ad, AdLocusLayout.ErrorCode errorCode) { heard.add(errorCode); }
	};

	@Before
	public void startServer() throws Exception {
		// "demo-key" is the key the server answers with ads; "other-key" is used throughout for
		// the rejected case.
		server = new AdServer(5, "demo-key");
		System.setProperty("adlocus.server", server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the UI thread until the listener hears something. */
	private Object heard() throws InterruptedException {
		// Up to 500 rounds of a looper idle and a 10 ms poll, about five seconds; callbacks come
		// back one per call, in the order they were heard.
		for (int i = 0; i < 500; i++) {
			idle();
			Object next = heard.poll(10, TimeUnit.MILLISECONDS);
			if (next != null)
				return next;
		}
		throw new AssertionError("the listener heard nothing");
	}

	@Test
	public void anInterstitialLoadsShowsAndCloses() throws Exception {
		MainClass main = start();
		InterstitialAd ad = new InterstitialAd(main, "demo-key");
		ad.setListener(listener);
		ad.loadAd();
		WebView page = ReflectionHelpers.getField(ad, "webView");
		for (int i = 0; i < 500 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// The page served for the key carries a "second" meta tag, which the banner test hands to
		// the script interface as its rotation delay.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<meta name=\"second\""));
		// the page has loaded, as a device's WebView would report
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		// The interstitial passes itself to onReceiveAd.
		assertEquals(ad, heard());

		ad.show();
		Dialog dialog = ReflectionHelpers.getField(ad, "dialog");
		assertTrue(dialog.isShowing());
		ViewGroup screen = (ViewGroup) page.getParent();
		((Button) screen.getChildAt(1)).performClick();
		assertFalse(dialog.isShowing());

		InterstitialAd unknown = new InterstitialAd(main, "other-key");
		unknown.setListener(listener);
		unknown.loadAd();
		// An unknown key reaches onFailedToReceiveAd with the error code, never onReceiveAd.
		assertEquals(AdLocusLayout.ErrorCode.INVAILD_KEY, heard());
	}

	@Test
	public void checkHasAdAsksTheServerAboutTheKey() {
		MainClass main = start();
		assertEquals(InterstitialAd.HAS_AD, new InterstitialAd(main, "demo-key").checkHasAd());
		assertEquals(InterstitialAd.NO_AD, new InterstitialAd(main, "other-key").checkHasAd());
		// With the server gone, the same known key gives NETWORK_ERROR instead of HAS_AD; @After
		// then calls stop a second time.
		server.stop();
		assertEquals(InterstitialAd.NETWORK_ERROR, new InterstitialAd(main, "demo-key").checkHasAd());
	}

	@Test
	public void keysFollowTheLocaleAndSetTheRegion() {
		MainClass main = start();
		KeyManager.saveKeys(main, "tw-key", "cn-key");
		// Saved as the TW key then the CN key; under the default qualifiers the CN key and region
		// 2 come back, and after switching to zh-rTW the TW key and region 1.
		assertEquals("cn-key", KeyManager.getKey(main));
		assertEquals(2, AdUtils.getRegion(main));
		RuntimeEnvironment.setQualifiers("zh-rTW");
		assertEquals("tw-key", KeyManager.getKey(main));
		assertEquals(1, AdUtils.getRegion(main));
	}

	@Test
	public void httpUtilsReturnTheBody() {
		start();
		java.util.List<NameValuePair> key = Arrays.<NameValuePair>asList(new BasicNameValuePair("key", "demo-key"));
		// The known key gets err 0; executeRequest on the same path, with a user name, a password
		// and null last, gets -1.
		assertEquals("{\"err\":0}", HttpUtils.fetchWithParams(server.getUrl() + "dev_html5/fs", key));
		assertEquals("{\"err\":-1}", HttpUtils.executeRequest(server.getUrl() + "dev_html5/fs", "user", "secret", null));
	}

	/** Waits until the layout's web view has a page, then does the device's part: the page
	 * loads and its script reports the page's rotation delay. */
	private WebView loadedPage(AdLocusLayout layout, WebView before) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (layout.adapter != null) {
				WebView page = ReflectionHelpers.getField(layout.adapter, "webView");
				// A page equal to before is the old one, still loaded, so it is skipped until the
				// rotation brings a new WebView; callers pass null for the first page.
				if (page != before && shadowOf(page).getLastLoadDataWithBaseURL() != null) {
					shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
					return page;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no page loaded");
	}

	@Test
	public void aVisibleBannerShowsTheServersAdAndRotates() throws Exception {
		// The per-test server is replaced by one built with 1 as its first argument, and the
		// property is reset to the new server's URL.
		server.stop();
		server = new AdServer(1, "demo-key");
		System.setProperty("adlocus.server", server.getUrl());
		MainClass main = start();
		AdLocusLayout banner = new AdLocusLayout(main, "demo-key");
		banner.setListener(listener);
		((ViewGroup) main.getWindow().getDecorView()).addView(banner);

		// The banner is added to the decor view first; its first page must contain "Ad 1" and sit
		// as the first child of the banner's first child.
		WebView first = loadedPage(banner, null);
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("Ad 1"));
		assertEquals(banner, heard());
		assertEquals(first, ((ViewGroup) banner.getChildAt(0)).getChildAt(0));
		// the page's script hands its meta "second" to the interface, as a device lets it
		Object bridge = shadowOf(first).getJavascriptInterface("HtmlViewer");
		// Without this annotation, a WebView on API 17 and later does not expose the method to
		// page script.
		assertTrue(bridge.getClass().getMethod("showHTML", String.class).isAnnotationPresent(JavascriptInterface.class));
		ReflectionHelpers.callInstanceMethod(bridge, "showHTML",
				ReflectionHelpers.ClassParameter.from(String.class, "1"));

		// Waits for a WebView other than first; the rotation builds a new one, and the listener
		// hears the banner again.
		WebView second = loadedPage(banner, first);
		assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("Ad 2"));
		assertEquals(banner, heard());
		// the ad it replaced is blanked
		assertEquals("about:blank", shadowOf(first).getLastLoadedUrl());
		assertNotEquals("about:blank", shadowOf(second).getLastLoadedUrl());
		((ViewGroup) banner.getParent()).removeView(banner);
	}

	@Test
	public void aBannerWithAKeyTheServerDoesNotKnowStops() throws Exception {
		MainClass main = start();
		AdLocusLayout banner = new AdLocusLayout(main, "other-key");
		banner.setListener(listener);
		((ViewGroup) main.getWindow().getDecorView()).addView(banner);
		// After the banner is added to the window, the first callback is the key error.
		assertEquals(AdLocusLayout.ErrorCode.INVAILD_KEY, heard());
		// the task clears the flag right after it tells the listener
		for (int i = 0; i < 100 && banner.rotating; i++)
			Thread.sleep(10);
		assertFalse(banner.rotating);
		// The server counted no ads served, so the rejected key never led to an ad being served.
		assertEquals(0, server.adsServed());
	}
}
