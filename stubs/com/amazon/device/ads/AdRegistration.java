/* Stand-in for an outside ad SDK that no registry serves (Amazon mobile ads): keeps the settings it is given. */
package com.amazon.device.ads;

public class AdRegistration {
	public static boolean testing, logging;
	public static String appKey;

	public static void enableTesting(boolean on) { testing = on; }
	public static void setAppKey(String key) { appKey = key; }
	public static void enableLogging(boolean on) { logging = on; }
}
