/*
 * Runnable posted to the layout's handler that loads fetched ad HTML into the adapter's WebView
 * under the derived base URL, with the request URL as history URL.
 */
package com.pririria.adlocus.adapters;

class HtmlLoadTask implements Runnable {
	final ResponseHandler handler;
	private final String baseUrl;
	private final String html;
	private final String originalUrl;
	
	HtmlLoadTask(ResponseHandler handler, String baseUrl, String html, String originalUrl) {
		this.handler = handler;
		this.baseUrl = baseUrl;
		this.html = html;
		this.originalUrl = originalUrl;
	}
		
	@Override
	public void run() {
		handler.adapter.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", originalUrl);
	}
}
