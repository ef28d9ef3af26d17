/*
 * Converts density-independent sizes to pixels using the display density, and works out the
 * composer's fixed sizes once per construction.
 */
package nz.co.ma.drum_r;

import android.content.res.Resources;

/**
 * The display density, kept for the static DPtoPixels, and the composer's geometry in pixels.
 */
public class StaticValues {

	/**
	 * Static and overwritten by each constructor; until one runs, DPtoPixels treats dp as pixels.
	 */
	private static float density = 1;

	public final int drumHeaderWidth;
	public final int drumWidth;
	public final int topHeaderHeight;
	public final int minDrumHeight;
	public final int maxDrumHeight;

	public StaticValues(Resources res) {
		density = res.getDisplayMetrics().density;
		drumHeaderWidth = DPtoPixels(100);
		drumWidth = DPtoPixels(40);
		topHeaderHeight = DPtoPixels(50);
		minDrumHeight = DPtoPixels(60);
		maxDrumHeight = DPtoPixels(240);
	}

	public static int DPtoPixels(int dp) {
		// Example: at density 1.5, 40 dp is 60 px.
		return Math.round(dp * density);
	}
}
