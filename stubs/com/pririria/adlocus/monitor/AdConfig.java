/* Stand-in for the AdLocus SDK's cell configuration (the vendor's code, not served by any registry). */
package com.pririria.adlocus.monitor;

public class AdConfig {
	private final int appId, siteId, secondaryId, primaryId, channelId;

	public AdConfig(int appId, int siteId, int secondaryId, int primaryId, int channelId) {
		this.appId = appId;
		this.siteId = siteId;
		this.secondaryId = secondaryId;
		this.primaryId = primaryId;
		this.channelId = channelId;
	}

	public int getAppId() { return appId; }
	public int getSiteId() { return siteId; }
	public int getSecondaryId() { return secondaryId; }
	public int getPrimaryId() { return primaryId; }
	public int getChannelId() { return channelId; }
	public boolean isValid() { return secondaryId >= 0 && primaryId >= 0; }
}
