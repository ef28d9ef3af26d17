/*
 * Draws the composer's scrolling time grid and sends touches to a Layout according to the
 * controls' mode. draw shifts the grid by the playback needle modulo the bar length. For each
 * visible bar it draws a bar line, plus a dashed and a solid line for each subdivision; non-pro
 * users also see a red line at the 16-second limit. onTouch hands Layout the touch, and the engine
 * data once, then calls its steps in an order fixed per mode. draw and onTouch read myEngineData,
 * which must be assigned first.
 */
package nz.co.ma.drum_r.composer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.InputStream;
import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.StaticValues;
import nz.co.ma.drum_r.drums.DrumKit;
import nz.co.belrilix.android.newagedrumsBeta.R;

import util.SurfaceTouchEvent;

public class Grid {

	private int bar;
	private double beatSize;
	private double currentBeat;
	private double xOffset;
	private int ypos;
	private final Paint redLine = new Paint();
	private final Paint greyPaint;

	private SurfaceTouchEvent myTouchData;

	private int mode;

	public float drumRowHeight = StaticValues.DPtoPixels(120);

	final Context myContext;

	public ArrayList<ComposeDrum> composeDrums = new ArrayList<ComposeDrum>();

	static private InputStream in;
	private static AssetManager am;
	Bitmap settingsCog;
	Bitmap settingsCogSmall;

	static final double minBarLength = 60;
	static final double maxBarlength = 3000;

	int maxYpos;

	Layout mylayout;
	EngineData myEngineData;

	// CONSTRUCTOR /////////////////////////////////////////////////////////
	public Grid(Context context) {

		loadImage(context);

		redLine.setARGB(175, 234, 42, 121);
		redLine.setStyle(Paint.Style.STROKE);
		redLine.setStrokeWidth(1);
		redLine.setAntiAlias(true);

		greyPaint = new Paint();
		greyPaint.setColor(Color.LTGRAY);
		greyPaint.setAlpha(100);
		greyPaint.setAntiAlias(true);

		myContext = context;

		mylayout = new Layout(this);

	}

	void loadImage(Context context) {
		settingsCog = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cog);
	}

	public void draw(Canvas canvas) {

		// While playback runs, any multi-selection is cleared on every frame.
		if (EngineData.myHitStack.getPlaying()) {
			mylayout.resetMulti();
		}

		bar = 0;
		beatSize = 0;
		currentBeat = 0;

		// For example, a bar length of 400 and a needle at 1000 give an offset of 200, so bar 0
		// sits 200 pixels left of the header edge and bar 1 sits 200 pixels right of it.
		xOffset = EngineData.myPlayback.playBackNeedle % EngineData.myPlayback.getBarLength();

		// The loop stops at the first bar whose start passes the screen width, with one pixel of
		// slack per bar. With width 1080, bar length 400 and offset 200, bars 0 to 3 start at
		// -200, 200, 600 and 1000, and bar 4 at 1400 ends the loop.
		while (bar * EngineData.myPlayback.getBarLength() - xOffset < myEngineData.getWidth() + bar) {
			// draw the drum measure/bar line
			greyPaint.setAlpha(150);
			canvas.drawRect((float) (myEngineData.statics.drumHeaderWidth
					+ (bar * EngineData.myPlayback.getBarLength()) - xOffset), 0f, (float) (myEngineData.statics.drumHeaderWidth
					+ (bar * EngineData.myPlayback.getBarLength()) + 1 - xOffset), myEngineData.getHeight(), greyPaint);

			// set up for the drum sub divisions
			beatSize = EngineData.myPlayback.getBarLength() / Integer.parseInt(EngineData.myPlayback.spinnerArray[EngineData.myPlayback.subdivs]);
			currentBeat = beatSize;
			greyPaint.setAlpha(100);

			// draw each beat line within a bar

			while (currentBeat <= EngineData.myPlayback.getBarLength() + beatSize / 2) {
				ypos = 0;
				// Dashes 10 pixels long are drawn every 20 pixels, half a beat back from the beat,
				// so at 50 for a beat at 100.
				while (ypos < myEngineData.getHeight()) {

					canvas.drawRect((float) (currentBeat + myEngineData.statics.drumHeaderWidth
							+ (bar * EngineData.myPlayback.getBarLength()) - beatSize / 2 - xOffset), ypos,
							(float) (currentBeat + 1 + myEngineData.statics.drumHeaderWidth
									+ (bar * EngineData.myPlayback.getBarLength()) - beatSize / 2 - xOffset),
							ypos + 10, greyPaint);

					ypos += 20;
				}
				ypos = 0;
				canvas.drawRect((float) (currentBeat + myEngineData.statics.drumHeaderWidth
						+ (bar * EngineData.myPlayback.getBarLength()) - xOffset), 0f, (float) (currentBeat + 1
						+ myEngineData.statics.drumHeaderWidth + (bar * EngineData.myPlayback.getBarLength()) - xOffset),
						myEngineData.getHeight(), greyPaint);

				currentBeat += beatSize;
			}
			bar += 1;
		}

		if (!EngineData.isPro()) {
			drawTimeLimitLine(canvas);
		}

	}

	private void drawTimeLimitLine(Canvas canvas) {
		// This is the 16000 ms limit in pixels, moved left by the elapsed time. With 10 ms per
		// pixel and 4000 ms elapsed, it sits 1600 - 400 = 1200 pixels past the header.
		int xposLimitPix = (int) (16000.0 / EngineData.myPlayback.getMilliPerPix());
		int needlePos = (int) (myEngineData.statics.drumHeaderWidth + xposLimitPix - EngineData.myHitStack.getElapsedTime()
				/ EngineData.myPlayback.getMilliPerPix());

		canvas.drawLine(needlePos, 0, needlePos, myEngineData.getHeight(), redLine);
	}

	public void onTouch(SurfaceTouchEvent myTouchData, int maxYpos) {
		this.maxYpos = maxYpos;

		this.myTouchData = myTouchData;

		mode = myEngineData.myControls.getMode();

		if (Layout.myEngineData == null) {
			Layout.myEngineData = myEngineData;
		}
		mylayout.setTouch(myTouchData);

		switch (mode) {
		case 0:

			mylayout.clickRow();
			mylayout.clickButtons(maxYpos);
			if (!mylayout.clickingButton) {
				mylayout.selectDrum();
				mylayout.moveDrum();
				mylayout.selectDrum();
				// 1000 is also what GridHelper.rowTouched returns when no row is hit; pan and zoom
				// run only for that value.
				if (mylayout.selectedDrum == 1000) {
					mylayout.updatePanZoom(maxYpos);
				}

			}

			break;
		case 1: // create

			mylayout.clickRow();
			mylayout.clickButtons(maxYpos);
			if (!mylayout.clickingButton) {
				mylayout.createDrum();
				mylayout.selectDrum();
				mylayout.moveDrum();
			}

			break;
		case 2:

			mylayout.clickRow();
			mylayout.clickButtons(maxYpos);
			if (!mylayout.clickingButton) {
				mylayout.selectDrum();
				// Off any hit, a drag selects several hits in the row; on a hit, the drag moves
				// it. Either way, the multi-selection flag is set afterwards.
				if (!mylayout.touchingDrumHit) {

					mylayout.findselectedRowMulti();
					mylayout.multiSelect();

				} else {
					mylayout.clickRow();
					mylayout.moveDrum();
				}

				mylayout.multiSelected = true;

			}

			break;
		default:
			break;
		}

	}

	/**
	 * Strict comparisons put touches exactly on a header edge off the grid.
	 */
	boolean checkOnGrid(float x, float y) {

		boolean result = false;

		if (y > myEngineData.statics.topHeaderHeight) {
			if (x > myEngineData.statics.drumHeaderWidth) {
				result = true;
			}
		}
		return result;
	}

	public void createDrums(DrumKit currentDrumkit, EngineData myEngineData) {

		for (int i = 0; i < currentDrumkit.drums.size(); i++) {
			// Rows are one pixel apart: with 300-pixel rows under a 100-pixel header, row 0 spans
			// 100 to 400 and row 1 starts at 401. Colours repeat once the palette runs out.
			float top = ((drumRowHeight + 1) * i) + (float) myEngineData.statics.topHeaderHeight;
			composeDrums.add(new ComposeDrum(top, top + drumRowHeight, ComposeCanvas.allColors[i
					% ComposeCanvas.allColors.length], i, currentDrumkit.drums.get(i).name, myEngineData));
		}

	}

}
