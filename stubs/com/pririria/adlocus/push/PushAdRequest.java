/* Stand-in for the AdLocus SDK's push check (the vendor's code, not served by any registry): posts
 * the device's cell or Wi-Fi data to the push link and reads {"err", "link", "type", "interval",
 * "id"} from the answer. */
package com.pririria.adlocus.push;

import org.json.JSONException;
import org.json.JSONObject;

import com.pririria.adlocus.net.HttpRequest;

public class PushAdRequest {
	private final HttpRequest request;
	private AdResultListener listener;

	public PushAdRequest(String link, String deviceId, String appId, String siteId, String secondaryId, String primaryId, String channelId, String clientInfo) {
		request = request(link, deviceId, clientInfo);
		request.addParam("app_id", appId);
		request.addParam("site_id", siteId);
		request.addParam("secondary_id", secondaryId);
		request.addParam("primary_id", primaryId);
		request.addParam("channel_id", channelId);
	}

	public PushAdRequest(String link, String deviceId, int type, String firstItem, String clientInfo) {
		request = request(link, deviceId, clientInfo);
		request.addParam("type", String.valueOf(type));
		request.addParam("mac", firstItem);
	}

	private static HttpRequest request(String link, String deviceId, String clientInfo) {
		HttpRequest request = new HttpRequest(link);
		request.setPost(true);
		request.addParam("device_id", deviceId);
		request.addParam("client", clientInfo);
		return request;
	}

	public void setListener(AdResultListener listener) { this.listener = listener; }

	public void run() {
		request.run();
		if (request.hasError()) {
			listener.onError(-999);
			return;
		}
		try {
			JSONObject answer = new JSONObject(request.getResponse());
			int err = answer.getInt("err");
			if (err != 0)
				listener.onError(err);
			else
				listener.onReady(answer.optString("link", null), answer.getInt("type"), answer.optInt("interval"), answer.optLong("id"));
		} catch (JSONException e) {
			listener.onError(-1);
		}
	}
}
