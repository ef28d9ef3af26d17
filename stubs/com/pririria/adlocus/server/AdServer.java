/* Stand-in for the AdLocus ad server (an ad service these machines don't have): it listens on
 * loopback and serves the keys it is given. Its pages are placeholder ads with the rotation delay
 * (meta "second"), the gs() function and an impression request; dev_html5/fs answers {"err":0}
 * for a key it serves and {"err":-1} otherwise; an ad for a key it does not know is a 403. For
 * push it answers the handshake with the push check's link, the check with the database's link
 * and version, serves the database it is given as a zip of that one file, and answers an event
 * check with that event's message from the database, a 404 for an event it does not hold. */
package com.pririria.adlocus.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer implements HttpHandler {
	private final HttpServer server;
	private final Set<String> keys;
	private final int rotateSeconds;
	private final AtomicInteger served = new AtomicInteger();
	private volatile File pushDatabase;
	private volatile long pushVersion;

	/** Listens on a free loopback port. */
	public AdServer(int rotateSeconds, String... keys) throws IOException {
		this.keys = new HashSet<String>(Arrays.asList(keys));
		this.rotateSeconds = rotateSeconds;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address to give the SDK's adlocus.server setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The SQLite database that push checks point to, under its version. */
	public void setPushDatabase(File database, long version) {
		pushDatabase = database;
		pushVersion = version;
	}

	public int adsServed() {
		return served.get();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		boolean known = keys.contains(params.get("key"));
		if (path.endsWith("/dev_html5/fs"))
			answer(exchange, 200, "application/json", "{\"err\":" + (known ? 0 : -1) + "}");
		else if (path.endsWith("/dev_html5/imp"))
			answer(exchange, 200, "text/plain", "");
		else if (path.endsWith("/dev_html5/ad") || path.endsWith("/dev_html5/banner")) {
			if (known)
				answer(exchange, 200, "text/html", page(served.incrementAndGet(), params.get("key")));
			else
				answer(exchange, 403, "text/plain", "unknown key");
		} else if (path.endsWith("/push/handshake"))
			answer(exchange, 200, "application/json", known ? "{\"err\":0,\"json_link\":\"" + getUrl() + "push/check\"}" : "{\"err\":-1}");
		else if (path.endsWith("/push/check"))
			answer(exchange, 200, "application/json", pushDatabase == null ? "{\"err\":0,\"type\":0,\"interval\":900}"
					: "{\"err\":0,\"type\":1,\"interval\":900,\"id\":" + pushVersion + ",\"link\":\"" + getUrl() + "push/db.zip\"}");
		else if (path.endsWith("/push/db.zip") && pushDatabase != null)
			answer(exchange, 200, "application/zip", zip(pushDatabase));
		else if (path.endsWith("/push/event")) {
			String message = eventMessage(params.get("event_id"));
			if (message != null)
				answer(exchange, 200, "application/json", message);
			else
				answer(exchange, 404, "text/plain", "no such event");
		} else
			answer(exchange, 404, "text/plain", "not found");
	}

	private String page(int id, String key) {
		return "<html><head><meta name=\"second\" content=\"" + rotateSeconds + "\">"
				+ "<script>function gs(){var r=new XMLHttpRequest();"
				+ "r.open(\"GET\",'" + getUrl() + "dev_html5/imp?id=" + id + "&k=" + key + "',false);r.send();}</script>"
				+ "</head><body onload=\"gs()\" style=\"margin:0;background:#2a6;color:#fff;text-align:center\">"
				+ "Ad " + id + "</body></html>";
	}

	/** The message of the push database's event, null when there is none. */
	private String eventMessage(String eventId) {
		if (pushDatabase == null || eventId == null)
			return null;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(pushDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("events", new String[] { "json" }, "event_id = ?", new String[] { eventId }, null, null, null);
		String message = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return message;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			body.write(buffer, 0, n);
		String form = body.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] zip(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(file.getName()));
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			zip.write(buffer, 0, n);
		in.close();
		zip.close();
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		answer(exchange, status, type, body.getBytes("UTF-8"));
	}

	/** Sent with its Content-Length. */
	private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
