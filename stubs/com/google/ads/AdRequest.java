/* Stand-in for an outside ad SDK that no registry serves (legacy AdMob): keeps the location and test devices it is given. */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

import android.location.Location;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";
	public enum ErrorCode { NO_FILL, NETWORK_ERROR }

	public Location location;
	public final Set<String> testDevices = new HashSet<String>();

	public AdRequest setLocation(Location location) {
		this.location = location;
		return this;
	}

	public AdRequest addTestDevice(String device) {
		testDevices.add(device);
		return this;
	}
}
