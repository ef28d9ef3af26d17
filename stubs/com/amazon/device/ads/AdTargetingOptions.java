/* Stand-in for an outside ad SDK that no registry serves (Amazon mobile ads). */
package com.amazon.device.ads;

public class AdTargetingOptions {
	public boolean geoLocation;

	public AdTargetingOptions enableGeoLocation(boolean on) {
		geoLocation = on;
		return this;
	}
}
