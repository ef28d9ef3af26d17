/* Stand-in for the AdLocus SDK's Wi-Fi access point (the vendor's code, not served by any registry). */
package com.pririria.adlocus.monitor;

public class PushItem {
	private final String id;

	public PushItem(String id) { this.id = id; }
	public String getId() { return id; }
}
