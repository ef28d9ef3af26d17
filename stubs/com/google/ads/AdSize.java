/* Stand-in for an outside ad SDK that no registry serves (legacy AdMob): banner sizes in dp. */
package com.google.ads;

public enum AdSize {
	BANNER(320, 50), IAB_BANNER(468, 60);

	public final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
