/* Stand-in for the AdLocus SDK's Wi-Fi scan (the vendor's code, not served by any registry): each
 * period it reports the access points of the platform's last Wi-Fi scan. */
package com.pririria.adlocus.monitor;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectivityMonitor {
	private static ConnectivityMonitor instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ItemListener, Runnable> scans = new HashMap<ItemListener, Runnable>();

	private ConnectivityMonitor(Context context) { this.context = context.getApplicationContext(); }

	public static synchronized ConnectivityMonitor getInstance(Context context) {
		if (instance == null)
			instance = new ConnectivityMonitor(context);
		return instance;
	}

	public synchronized void register(final ItemListener listener, final long periodMillis) {
		unregister(listener);
		Runnable scan = new Runnable() {
			public void run() {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> results = wifi.getScanResults();
				PushItem[] items = new PushItem[results == null ? 0 : results.size()];
				for (int i = 0; i < items.length; i++)
					items[i] = new PushItem(results.get(i).BSSID);
				listener.onPushItems(items);
				handler.postDelayed(this, periodMillis);
			}
		};
		scans.put(listener, scan);
		handler.post(scan);
	}

	public synchronized void unregister(ItemListener listener) {
		Runnable scan = scans.remove(listener);
		if (scan != null)
			handler.removeCallbacks(scan);
	}

	public synchronized void stop() {
		for (Runnable scan : scans.values())
			handler.removeCallbacks(scan);
		scans.clear();
	}
}
