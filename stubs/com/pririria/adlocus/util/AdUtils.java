/* Stand-in for the AdLocus SDK's utilities (the vendor's code, not served by any registry): the
 * server's address, read from the system property adlocus.server (this machine by default), the
 * request parameters, and what the SDK is told to keep. */
package com.pririria.adlocus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;

import com.pririria.adlocus.AdLocusTargeting;
import com.pririria.adlocus.net.HttpRequest;

public class AdUtils {
	private static final String PREFS = "AdLocusUtils";
	private static Context context;
	private static float scale = 1;
	private static AdLocusTargeting targeting;

	public static String getServerUrl() {
		return System.getProperty("adlocus.server", "http://127.0.0.1:8080/");
	}

	public static String getInterstitialUrl() { return getServerUrl() + "dev_html5/ad"; }
	public static String getBannerUrl() { return getServerUrl() + "dev_html5/banner"; }
	public static String getHandshakeUrl() { return getServerUrl() + "push/handshake"; }
	public static String getBaseUrl() { return getServerUrl(); }
	public static String getDefaultBaseUrl() { return getServerUrl(); }
	public static String getDomain() { return Uri.parse(getServerUrl()).getHost(); }
	public static String getAdHost() { return getDomain(); }

	public static void init(Context c) {
		checkContext(c);
		context = c.getApplicationContext();
		scale = c.getResources().getDisplayMetrics().density;
	}

	public static void checkContext(Context c) {
		if (c == null)
			throw new IllegalArgumentException("context is null");
	}

	public static float getScale() { return scale; }
	public static int dpToPx(int dp, float scale) { return (int) (dp * scale + 0.5f); }
	public static int scaleSize(int size, double scale) { return (int) (size * scale + 0.5); }
	public static int getAdWidth(int adSize) { return adSize == 2 ? 728 : 320; }
	public static int getAdHeight(int adSize) { return adSize == 2 ? 90 : 50; }
	public static int getAdType(int type) { return type; }
	public static int toAdType(int type) { return type; }

	/** An image that the SDK ships, from the app's assets. */
	public static Drawable loadDrawable(String fileName) {
		try {
			return Drawable.createFromStream(context.getAssets().open(fileName), fileName);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getDeviceId() { return getDeviceId(context); }

	public static String getDeviceId(Context c) {
		String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "unknown" : id;
	}

	public static String getClientInfo(Context c) {
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
	}

	public static void addAdParams(Context c, HttpRequest request, String key, int adType, String className, AdLocusTargeting targeting) {
		request.addParam("key", key);
		request.addParam("type", String.valueOf(adType));
		request.addParam("page", className);
		request.addParam("device_id", getDeviceId(c));
		if (targeting != null) {
			request.addParam("test", String.valueOf(targeting.getTestMode()));
			request.addParam("gender", String.valueOf(targeting.getGender()));
			if (targeting.getBirthDate() != null)
				request.addParam("age", String.valueOf(targeting.getAge()));
			if (targeting.getTag() != null)
				request.addParam("tag", targeting.getTag());
		}
	}

	public static void setupRequest(Context c, HttpRequest request, String deviceId, String appId, String siteId, String clientInfo) {
		request.addParam("device_id", deviceId);
		request.addParam("key", getAppKey(c));
		if (appId != null)
			request.addParam("app_id", appId);
		if (siteId != null)
			request.addParam("site_id", siteId);
		request.addParam("client", clientInfo);
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setRegion(Context c, int region) { prefs(c).edit().putInt("region", region).commit(); }
	public static int getRegion(Context c) { return prefs(c).getInt("region", 0); }
	public static void setKey(Context c, String key) { prefs(c).edit().putString("key", key).commit(); }
	public static String getAppKey(Context c) { return prefs(c).getString("key", null); }
	public static void setTargeting(Context c, AdLocusTargeting t) { targeting = t; }
	public static void savePushLink(Context c, String link) { prefs(c).edit().putString("push_link", link).commit(); }
	public static String getPushLink(Context c) { return prefs(c).getString("push_link", null); }
}
