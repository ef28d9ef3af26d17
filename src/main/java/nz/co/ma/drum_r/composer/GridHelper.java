/*
 * Static helpers that turn the touch centre from Measure.twoPointsCentreX into timeline time and
 * back, and find the drum row under the first touch point.
 */
package nz.co.ma.drum_r.composer;

import android.util.Log;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.Measure;

import util.SurfaceTouchEvent;

public class GridHelper {

	/**
	 * With centre x 500, header 100, 10 ms per pixel and 2000 ms elapsed, the result is 400 × 10 +
	 * 2000 = 6000 ms; the float cast drops precision.
	 */
	public static double getCentreTime(SurfaceTouchEvent myTouchData, EngineData myEngineData) {

		double centreMouseTime = Measure.twoPointsCentreX(myTouchData);

		centreMouseTime -= myEngineData.statics.drumHeaderWidth;
		centreMouseTime = (float) (EngineData.myPlayback.getMilliPerPix() * centreMouseTime);
		centreMouseTime += EngineData.myHitStack.getElapsedTime();

		return centreMouseTime;
	}

	/**
	 * This is the inverse of getCentreTime: with 6000 ms at that x and 5 ms per pixel, elapsed
	 * becomes 6000 - 5 × 400 = 4000, keeping the same time under the fingers.
	 */
	public static void setNewElapsed(double centreTime, SurfaceTouchEvent myTouchData, EngineData myEngineData) {

		double distanceToNeedle = Measure.twoPointsCentreX(myTouchData);

		distanceToNeedle -= myEngineData.statics.drumHeaderWidth;
		EngineData.myHitStack.setElapsedTime((long) (centreTime - (EngineData.myPlayback.getMilliPerPix() * distanceToNeedle)));
		Log.d("GridHelper", "new ElapsedTime" + EngineData.myHitStack.getElapsedTime());

	}

	public static boolean checkLimits(float val, int max) {
		boolean limited = false;
		if (val < 0 && val > max) {
			limited = true;
		}
		return limited;

	}

	/**
	 * Rows are stacked without gaps and shifted by userYpos. Strict bounds leave boundary pixels
	 * outside every row, and 1000 is returned when no row matches.
	 */
	public static int rowTouched(int drumRowHeight, SurfaceTouchEvent myTouchData, float userYpos,
			EngineData myEngineData) {
		int rowNumber;
		double topDrumRow;

		for (int i = 0; i < EngineData.currentDrumkit.drums.size(); i++) {
			topDrumRow = myEngineData.statics.topHeaderHeight + (i * drumRowHeight) + userYpos;
			if (myTouchData.y[0] > topDrumRow && myTouchData.y[0] < topDrumRow + drumRowHeight) {
				// user is touching inside this drum row
				rowNumber = i;
				return rowNumber;
			}
		}
		rowNumber = 1000;
		return rowNumber;
	}
}
