/* Stand-in for the AdLocus SDK's ad message parser (the vendor's code, not served by any
 * registry): fetch asks the server whether it serves the key; parse reads a push message. */
package com.pririria.adlocus;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.pririria.adlocus.model.AdMessage;
import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;

public class MessageParser {
	public static final int NETWORK_ERROR = -999;
	private final WeakReference<Context> contextRef;
	private final String key;
	private int errorCode;

	public MessageParser(WeakReference<Context> contextRef, String key, int adType, String className, AdLocusTargeting targeting) {
		this.contextRef = contextRef;
		this.key = key;
	}

	public void fetch() {
		Context context = contextRef.get();
		HttpRequest request = new HttpRequest(AdUtils.getServerUrl() + "dev_html5/fs");
		request.setPost(true);
		request.addParam("device_id", context == null ? "unknown" : AdUtils.getDeviceId(context));
		request.addParam("key", key);
		request.run();
		if (request.hasError()) {
			errorCode = NETWORK_ERROR;
			return;
		}
		try {
			errorCode = new JSONObject(request.getResponse()).getInt("err");
		} catch (JSONException e) {
			errorCode = NETWORK_ERROR;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public static AdMessage parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			AdMessage message = new AdMessage();
			message.type = o.getInt("type");
			message.id = o.optInt("id");
			message.eventId = o.optString("event_id", null);
			message.title = o.optString("title", null);
			message.text = o.optString("text", null);
			return message;
		} catch (JSONException e) {
			return null;
		}
	}
}
