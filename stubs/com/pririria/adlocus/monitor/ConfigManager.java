/* Stand-in for the AdLocus SDK's cell data (the vendor's code, not served by any registry): the
 * configuration is the operator's country and network codes and the cell's area and id, as the
 * platform's TelephonyManager gives them, or null without a GSM cell. */
package com.pririria.adlocus.monitor;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
	private static ConfigManager instance;
	private final Context context;
	private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();

	private ConfigManager(Context context) { this.context = context.getApplicationContext(); }

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null)
			instance = new ConfigManager(context);
		return instance;
	}

	public synchronized void register(ConfigListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void unregister(ConfigListener listener) { listeners.remove(listener); }

	public AdConfig getConfig() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephony.getNetworkOperator();
		Object cell = telephony.getCellLocation();
		if (!(cell instanceof GsmCellLocation) || operator == null || operator.length() < 5)
			return null;
		GsmCellLocation gsm = (GsmCellLocation) cell;
		return new AdConfig(Integer.parseInt(operator.substring(0, 3)), Integer.parseInt(operator.substring(3)), gsm.getLac(), gsm.getCid(), 0);
	}
}
