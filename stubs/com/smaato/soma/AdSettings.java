/* Stand-in for an outside ad SDK that no registry serves (Smaato SOMA): keeps the settings it is given. */
package com.smaato.soma;

public class AdSettings {
	public int bannerHeight, bannerWidth;
	public long publisherId, adspaceId;
	public AdDimension dimension;
	public AdType type;
	public boolean dimensionStrict;

	public void setBannerHeight(int height) { bannerHeight = height; }
	public void setBannerWidth(int width) { bannerWidth = width; }
	public void setPublisherId(long id) { publisherId = id; }
	public void setAdspaceId(long id) { adspaceId = id; }
	public void setAdDimension(AdDimension dimension) { this.dimension = dimension; }
	public void setAdType(AdType type) { this.type = type; }
	public void setDimensionStrict(boolean strict) { dimensionStrict = strict; }
}
