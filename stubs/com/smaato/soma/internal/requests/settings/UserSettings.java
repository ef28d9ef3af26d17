/* Stand-in for an outside ad SDK that no registry serves (Smaato SOMA): keeps the location it is given. */
package com.smaato.soma.internal.requests.settings;

public class UserSettings {
	public double latitude, longitude;

	public void setLatitude(double latitude) { this.latitude = latitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
}
