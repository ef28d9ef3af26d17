/*
 * Receives the ad request's result: a 200 body is loaded into the WebView on the layout's handler,
 * with a base URL taken from the page's own script when found; any other status is mapped to an
 * error code for the listener and the layout rotates with no delay.
 */
package com.pririria.adlocus.adapters;

import com.pririria.adlocus.AdListener;
import com.pririria.adlocus.AdLocusLayout;
import com.pririria.adlocus.AdLocusLayout.ErrorCode;
import com.pririria.adlocus.net.ResponseCallback;
import com.pririria.adlocus.util.AdUtils;

import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseHandler implements ResponseCallback {
	final AdLocusAdapter adapter;
	private final String requestUrl;
	ResponseHandler(AdLocusAdapter adapter, String requestUrl) {
		this.adapter = adapter;
		this.requestUrl = requestUrl;
	}

	@Override
	public void onResponse(int status, String content) {
		AdLocusLayout adLocusLayout = adapter.layoutRef.get();
		if(adLocusLayout == null) {
			return;
		}
		AdListener adListener = adLocusLayout.getListener();

		if (status == 200) {
			String baseUrl = AdUtils.getDefaultBaseUrl();

			// Matches a script call such as r.open("GET",'X?query',false); and takes X, the part
			// before '?', as base URL; without a match the default base URL stays.
			Pattern searchPattern = Pattern.compile("r\\.open\\(\"GET\",'([^\\?]+)\\?[^']+',false\\);");
			Matcher matches = searchPattern.matcher(content);
			if (matches.find()) {
				baseUrl = matches.group(1);
			}

			adLocusLayout.handler.post(new HtmlLoadTask(this, baseUrl,content, requestUrl));
		} else {
			if (adListener != null) {
				switch(status) {
					case HttpURLConnection.HTTP_FORBIDDEN: //403
						adListener.onFailedToReceiveAd(adLocusLayout, AdLocusLayout.ErrorCode.INVAILD_KEY);
						break;
					case HttpURLConnection.HTTP_NOT_FOUND: //404
						adListener.onFailedToReceiveAd(adLocusLayout, AdLocusLayout.ErrorCode.NO_FILL);
						break;
					default:
						// Only statuses above 500 count as service errors; 500 itself and other
						// codes, such as 400 or 302, become NETWORK_ERROR.
						if(status > HttpURLConnection.HTTP_INTERNAL_ERROR) { //500
							adListener.onFailedToReceiveAd(adLocusLayout, AdLocusLayout.ErrorCode.SERVICE_ERROR);
						} else {
							adListener.onFailedToReceiveAd(adLocusLayout, AdLocusLayout.ErrorCode.NETWORK_ERROR);
						}
				}
			}
			// Rotation runs whether or not a listener is set.
			adLocusLayout.rotateThreadedDelayed(0);
		}

	}
}
