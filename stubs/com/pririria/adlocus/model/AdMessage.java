/* Stand-in for the AdLocus SDK's push message (the vendor's code, not served by any registry):
 * type 1 and 2 are shown, 3 is an event id to keep. */
package com.pririria.adlocus.model;

public class AdMessage {
	public int type;
	public int id;
	public String eventId;
	public String title;
	public String text;
}
