/* Stand-in for the AdLocus SDK's event check (the vendor's code, not served by any registry): asks
 * the server for an event's message, -999 when the network fails. */
package com.pririria.adlocus.push;

import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;

public class PushCheckRequest implements Runnable {
	private final String eventId;
	private CheckResultListener listener;

	public PushCheckRequest(String eventId) { this.eventId = eventId; }
	public void setListener(CheckResultListener listener) { this.listener = listener; }

	@Override
	public void run() {
		HttpRequest request = new HttpRequest(AdUtils.getServerUrl() + "push/event");
		request.addParam("event_id", eventId);
		request.run();
		if (request.hasError())
			listener.onError(-999);
		else if (request.getStatusCode() != 200)
			listener.onError(request.getStatusCode());
		else
			listener.onSuccess(request.getResponse());
	}
}
