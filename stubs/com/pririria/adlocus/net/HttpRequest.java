/* Stand-in for the AdLocus SDK's request class (the vendor's code, not served by any registry):
 * sends one HTTP request, GET or a form POST, and keeps its status, body and whether it failed. */
package com.pririria.adlocus.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpRequest implements Runnable {
	private String url;
	private final StringBuilder query = new StringBuilder();
	private HttpMethod method = HttpMethod.GET;
	private String host, username, password;
	private int timeout = 15000, retries;
	private ResponseCallback callback;
	private int status;
	private String response;
	private boolean error;

	public HttpRequest() {
	}

	public HttpRequest(String url) {
		this.url = url;
	}

	public void setTimeout(int millis) { timeout = millis; }
	public void setRetryCount(int count) { retries = count; }
	public void setHost(String host) { this.host = host; }
	public void setPost(boolean post) { method = post ? HttpMethod.POST : HttpMethod.GET; }
	public void setCallback(ResponseCallback callback) { this.callback = callback; }

	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void addParam(String name, String value) {
		try {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addParameter(String name, String value) {
		addParam(name, value);
	}

	public String getQueryString() { return query.toString(); }
	public int getStatusCode() { return status; }
	public String getResponse() { return response; }
	public boolean hasError() { return error; }

	@Override
	public void run() {
		for (int attempt = 0; attempt <= retries; attempt++) {
			if (send())
				break;
		}
		if (callback != null)
			callback.onResponse(status, response);
	}

	private boolean send() {
		HttpURLConnection connection = null;
		try {
			boolean post = method == HttpMethod.POST;
			String target = !post && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (host != null)
				connection.setRequestProperty("Host", host);
			if (username != null && password != null)
				Authenticator.setDefault(new CredentialsAuthenticator(this, username, password));
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] body = StreamUtils.readAll(in);
			response = body == null ? null : new String(body, "UTF-8");
			error = false;
			return true;
		} catch (IOException e) {
			error = true;
			status = 0;
			response = null;
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
