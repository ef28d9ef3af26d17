/*
 * Turns touch events on the drum composer grid into scrolling, zooming, selection and editing. One
 * finger pans vertically through the playback Y position and horizontally through the user offset;
 * two fingers scale row height and bar length around their midpoint. Taps select rows, drum hits
 * and per-row buttons, drags move selected hits in time and across rows, and marquee drags feed
 * MultiSelect. The methods share state: the current touch set by setTouch, the selectedRow and
 * selectedDrum indices where 1000 means none, and a pending vertical offset that is committed on
 * release.
 */
package nz.co.ma.drum_r.composer;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.Measure;

import util.SurfaceTouchEvent;

public class Layout {

	private int maxYpos;

	public boolean multiSelected;

	/**
	 * lastRowSelected is the row a hit drag is currently measured from; moveDrum advances it by
	 * rowDiff after each accepted row change.
	 */
	private int lastRowSelected, rowNum;
	private float xZoom;
	private float initialDrumHeight;
	private float intialXdistance;
	private float intialYdistance;

	private int rowDiff;
	private float newXDistance;
	private float newYDistance;
	/**
	 * Static, so the marquee corners are shared by every Layout; resetMulti zeroes them.
	 */
	static float marqueDownX, marqueDownY, marqueEndX, marqueEndY;

	private float newYcentre, diff, pressedX, lastX, newX;

	private double centreTime, milliPerPix;
	/**
	 * Pending vertical offset of a one-finger drag. getUserYpos adds it to the committed playback
	 * Y, and finalizeYpos folds it in on release.
	 */
	private double yposDiff = 0;

	/**
	 * Fractional number of rows from the content top to the two-finger midpoint, kept so a zoom
	 * leaves the same row under the fingers.
	 */
	private float numRowCentreY = 0;
	private float yPos2FingerDiff;

	int lastY;
	private int currentY;
	private static float yZoom;

	private double initialBarLength;

	private int pressedRow;

	/**
	 * Start times of the selected hits, captured on touch down in hit-stack order; moveDrum pairs
	 * them with selected hits by that order.
	 */
	public ArrayList<Long> downTimes = new ArrayList<Long>();

	private final Grid myGrid;
	MultiSelect myMultiSelect;

	static EngineData myEngineData;

	private int newSelectedRow;
	private float oldCentreY;
	private SurfaceTouchEvent myTouchData2;
	boolean clickingButton = false;
    /**
     * lasttouched lets a drag keep hold of the same hit on events that are not a fresh down.
     */
    private int lasttouched = 1000;
	int selectedDrum = 1000;
	boolean multiSelection;
	private ComposeDrum tempDrum;
	private boolean moveYoutOfBounds;
	boolean touchedNewDrumBtn;
	boolean touchingDrumHit;
	private SurfaceTouchEvent myTouchData;

	int selectedRow;

	public Layout(Grid grid) {

		myGrid = grid;
		myMultiSelect = new MultiSelect(myGrid);
		downTimes = new ArrayList<Long>();


	}

	/**
	 * Runs once per touch event. The scroll range for playback Y is maxYpos up to 0, and
	 * setYposDiff clamps to that range.
	 */
	public void updatePanZoom(int maxYpos) {

		// Keeps the first touch object handed in; setYposDiff reads it when resynchronising lastY
		// at a scroll limit.
		if (myTouchData2 == null) {

			myTouchData2 = myTouchData;
		}

		this.maxYpos = maxYpos;

		// Releasing either finger ends a pinch: a zero oldCentreY stops twoPressed from
		// repositioning, and resetting lastX stops the next one-finger pan from jumping.
		if (myTouchData.up[1] || myTouchData.up[0]) {
			oldCentreY = 0;
			lastX = myTouchData.x[0];
		}

		// Writes the effective position (committed Y plus pending yposDiff) into playback.
		if (myTouchData.up[1]) {
			setUserYpos(getUserYpos());
			lastX = myTouchData.x[0];
		}

		if (!myTouchData.twoPressed) {
			onePressed();
		} else {
			twoPressed();
		}

	}

	/**
	 * Finds the touched row through GridHelper.rowTouched (1000 when none). In the header column,
	 * a tap that goes down and up on the same row selects that drum and opens its settings. Below
	 * the last row, the header area acts as the new-drum button.
	 */
	public void clickRow() {

		touchedNewDrumBtn = false;

		// Clears the old row's highlight; the size check covers a row list that has shrunk since
		// the last selection.
		if (selectedRow != 1000 && selectedRow < myGrid.composeDrums.size()) {
			myGrid.composeDrums.get(selectedRow).pressed = false;
		}

		selectedRow = GridHelper.rowTouched((int) myGrid.drumRowHeight, myTouchData, (float) getUserYpos(), myEngineData);

		if (selectedRow != 1000) {

			if (myTouchData.x[0] < myEngineData.statics.drumHeaderWidth) {

				if (myTouchData.pressed[0]) {
					for (int i = 0; i < myGrid.composeDrums.size(); i++) {
						myGrid.composeDrums.get(i).pressed = false;
					}
					myGrid.composeDrums.get(selectedRow).pressed = true;
				}

				if (myTouchData.down[0]) {
					pressedRow = selectedRow;
				}

				if (myTouchData.up[0] && pressedRow == selectedRow) {
					EngineData.currentDrumkit.selectedDrum(selectedRow);
					clickedDrumHeader(selectedRow);
				}
			}
		} else {
			if (myTouchData.x[0] < myEngineData.statics.drumHeaderWidth) {
				// The button spans one row past the last drum. For example, header 100, 4 drums,
				// row height 50 and Y -20 give a bottom edge of 100 + 250 - 20 = 330.
				double bottomOfNewDrumBtn = myEngineData.statics.topHeaderHeight
						+ (EngineData.currentDrumkit.drums.size() + 1) * myGrid.drumRowHeight
						+ (float) getUserYpos();
				if (myTouchData.y[0] < bottomOfNewDrumBtn) {

					if (myTouchData.down[0]) {
						pressedRow = selectedRow;
					}

					touchedNewDrumBtn = true;
					if (myTouchData.up[0] && pressedRow == selectedRow) {
						touchedNewDrumBtn = false;
						myEngineData.requestDrum();
					}
				}
			}
		}

		// Every release cancels the pending tap, so the next tap must start with a new down.
		if (myTouchData.up[0]) {
			pressedRow = 1000;
			touchedNewDrumBtn = false;
		}

		// A touch outside every row drops the selected hit.
		if (selectedRow == 1000 && selectedDrum != 1000) {
			EngineData.myHitStack.hits.get(selectedDrum).selected = false;
			lastX = myTouchData.x[0];
		}
	}

	private void clickedDrumHeader(int row) {
		myEngineData.drumSettings(row);
	}

	/**
	 * Runs only right of the header column. On a fresh down, a single selected hit is deselected,
	 * but a group of selected hits stays selected so it can be dragged. It then hit-tests the
	 * selected row's hits and records the matched hit in selectedDrum and lasttouched.
	 */
	public void selectDrum() {

		int selectedDrumNum;

		if (myTouchData.x[0] > myEngineData.statics.drumHeaderWidth) {

			if (myTouchData.down[0] && !clickingButton) {

				selectedDrumNum = 0;
				for (int i = 0; i < EngineData.myHitStack.hits.size(); i++) {
					if (EngineData.myHitStack.hits.get(i).selected == true) {
						selectedDrumNum = selectedDrumNum + 1;
					}
				}

				// Exactly one selected hit is cleared here; two or more are left for a group drag.
				if (selectedDrumNum == 1) {
					for (int i = 0; i < EngineData.myHitStack.hits.size(); i++) {
						if (EngineData.myHitStack.hits.get(i).selected == true) {
							EngineData.myHitStack.hits.get(i).selected = false;
						}
					}
				}

				selectedDrum = 1000;
				touchingDrumHit = false;

			}

			if (selectedRow != 1000) {

				ArrayList<drumHit> myHitTimes;
				double topDrumRow = myEngineData.statics.topHeaderHeight
						+ (selectedRow * myGrid.drumRowHeight)
						+ getUserYpos();
				myHitTimes = EngineData.myHitStack.getDrumHits(EngineData.currentDrumkit.drums
						.get(selectedRow).name); // get an arraylist of the
													// drum hits for that row
				double centreRow, drumXpos;

				milliPerPix = EngineData.myPlayback.getMilliPerPix();

				for (int i = 0; i < myHitTimes.size(); i++) {

					// A hit's screen left edge is time / milliPerPix - playBackNeedle +
					// drumHeaderWidth, and the hit is drumWidth wide. For example, 1000 ms at 2 ms
					// per pixel, needle 100 and header 80 give 480.
					drumXpos = (myHitTimes.get(i).time / milliPerPix);

					if ((myTouchData.x[0] > (drumXpos
							- EngineData.myPlayback.playBackNeedle + myEngineData.statics.drumHeaderWidth))
							&& (myTouchData.x[0] < (myEngineData.statics.drumWidth + drumXpos
									- EngineData.myPlayback.playBackNeedle + myEngineData.statics.drumHeaderWidth))) {

						centreRow = (topDrumRow + myGrid.drumRowHeight / 2);

						// Centre plus or minus half a row is simply the row's top to bottom. The
						// touch must be a single finger and either a fresh down or still on the
						// last touched hit.
						if ((myTouchData.y[0] > (centreRow - (myGrid.drumRowHeight / 2)) && myTouchData.y[0] < (centreRow + (myGrid.drumRowHeight / 2)))
								&& (!myTouchData.twoPressed && !myTouchData.down[1])
								&& (myTouchData.down[0] || EngineData.myHitStack
										.findHitNumber(selectedRow, i) == lasttouched)) {

							selectedDrum = EngineData.myHitStack.findHitNumber(selectedRow, i);
							// Picking a hit that is not already selected drops any marquee
							// selection.
							if (EngineData.myHitStack.hits.get(selectedDrum).selected != true) {
								resetMulti();
							}

							EngineData.myHitStack.hits.get(selectedDrum).selected = true;

							// Every row reloads its hit times so the drawing reflects the new
							// selection.
							for (int j = 0; j < myGrid.composeDrums.size(); j++) {
								myGrid.composeDrums.get(j).getNewHitTimes();
							}

							lasttouched = selectedDrum;
							touchingDrumHit = true;

							break;
						}
					}
				}
			}

			// A touch that found no hit clears the selection, unless a marquee drag is in
			// progress.
			if (!touchingDrumHit && !clickingButton) {
				selectedDrum = 1000;
				lasttouched = 1000;
				if (!multiSelection) {
					resetMulti();
					EngineData.myHitStack.deselectAll();
				}
				if (myTouchData.pressed[0]) {

					for (int i = 0; i < myGrid.composeDrums.size(); i++) {
						myGrid.composeDrums.get(i).getNewHitTimes();
					}

					return;
				}
			}

		}

	}

	/**
	 * A new second finger records the starting distances, bar length, midpoint, row height and row
	 * position. Later events scale from those values rather than from the previous frame.
	 */
	private void twoPressed() {

		if (!myTouchData.up[1]) {
			boolean upFirst = myTouchData.up[0];
		}

		if (myTouchData.secondNew) {

			centreTime = GridHelper.getCentreTime(myTouchData, myEngineData);
			if (myTouchData.y[0] > myTouchData.y[1]) {
				intialYdistance = myTouchData.y[0] - myTouchData.y[1];
			} else {
				intialYdistance = myTouchData.y[1] - myTouchData.y[0];
			}

			if (myTouchData.x[0] > myTouchData.x[1]) {
				intialXdistance = myTouchData.x[0] - myTouchData.x[1];
			} else {
				intialXdistance = myTouchData.x[1] - myTouchData.x[0];
			}

			initialBarLength = EngineData.myPlayback.getBarLength();

			oldCentreY = Measure.twoPointsCentreY(myTouchData);
			initialDrumHeight = myGrid.drumRowHeight;
			numRowCentreY = (float) (-EngineData.myPlayback.getYpos() + oldCentreY)
					/ myGrid.drumRowHeight;
		}

		if (myTouchData.y[0] > myTouchData.y[1]) {
			newYDistance = myTouchData.y[0] - myTouchData.y[1];
		} else {
			newYDistance = myTouchData.y[1] - myTouchData.y[0];
		}

		if (myTouchData.x[0] > myTouchData.x[1]) {
			newXDistance = myTouchData.x[0] - myTouchData.x[1];
		} else {
			newXDistance = myTouchData.x[1] - myTouchData.x[0];
		}

		// Vertical zoom needs a starting gap over 100 px. A gap under 80 that later grows past 80
		// is rebased, and a gap of 80 to 100 never zooms. For example, 200 growing to 300 gives a
		// zoom of 1.5, so row height 40 becomes 60.
		if (intialYdistance > 100) {
			yZoom = newYDistance / intialYdistance;
			myGrid.drumRowHeight = (int) (initialDrumHeight * yZoom);
			// Scales the limit passed into this call, so the factor does not compound across
			// events.
			maxYpos = (int) (maxYpos * yZoom);
		} else if (intialYdistance < 80 && newYDistance > 80) {
			intialYdistance = newYDistance;
		}

		// x axis zoom level:
		if (intialXdistance > 130) {
			xZoom = newXDistance / intialXdistance;
			EngineData.myPlayback.setBarLength(initialBarLength * xZoom);
		} else if (intialXdistance < 80 && newXDistance > 80) {
			intialXdistance = newXDistance;
		}

		if (EngineData.myPlayback.getBarLength() < 60.0) {
			EngineData.myPlayback.setBarLength(60.0);
		}

		if (EngineData.myPlayback.getBarLength() > 3000.0) {
			EngineData.myPlayback.setBarLength(3000.0);
		}

		lastY = (int) myTouchData.y[0];

		if (myGrid.drumRowHeight < myEngineData.statics.minDrumHeight) {
			myGrid.drumRowHeight = myEngineData.statics.minDrumHeight;
		}

		if (myGrid.drumRowHeight > myEngineData.statics.maxDrumHeight) {
			myGrid.drumRowHeight = myEngineData.statics.maxDrumHeight;
		}

		if (!myTouchData.up[0] && !myTouchData.up[1]) {
			// Keeps the time under the finger midpoint fixed while both fingers are down.
			GridHelper.setNewElapsed(centreTime, myTouchData, myEngineData);
		}

		newYcentre = Measure.twoPointsCentreY(myTouchData);

		if (oldCentreY != 0) {

			yPos2FingerDiff = newYcentre - oldCentreY; // movement of the centre
														// point between the two fingers
			float newYpos = (numRowCentreY * myGrid.drumRowHeight * -1) + oldCentreY
					+ yPos2FingerDiff;

			if (GridHelper.checkLimits(newYpos, maxYpos)) {
				EngineData.myPlayback.setYpos(newYpos);
			}

			else {

				// Out of limits, the midpoint and row count are rebased to the current Y, so the
				// next event works from the clamped position.
				oldCentreY = newYcentre;
				numRowCentreY = ((float) (-EngineData.myPlayback.getYpos() + oldCentreY) / myGrid.drumRowHeight);

			}

		}

	}

	private void onePressed() {

		calculateYpos();
		calculateXpos();

	}

	private boolean playing;

	/**
	 * Dragging on the grid pauses playback on down, then shifts the user offset by lastX minus the
	 * current x. For example, moving from 300 to 280 adds 20.
	 */
	private void calculateXpos() {

		if (myGrid.checkOnGrid(myTouchData.x[0], myTouchData.y[0])) {

			if (myTouchData.down[0]) {
				playing = EngineData.myHitStack.getPlaying();
				if (playing) {
					EngineData.myHitStack.pause();
					myEngineData.setPlayChange(false);
				}
				lastX = myTouchData.x[0];
			}

			if (myTouchData.pressed[0]) {

				EngineData.myPlayback.setUserOffset(lastX - myTouchData.x[0]);
				lastX = myTouchData.x[0];
			}
		}

	}

	/**
	 * lastY of 0 means no drag is active, so a touch exactly at y 0 yields no offset. On release,
	 * the pending offset is committed and cleared.
	 */
	private void calculateYpos() {

		if (myTouchData.down[0]) {
			lastY = (int) myTouchData.y[0];
		}

		if (myTouchData.up[0]) {
			finalizeYpos();
			lastY = 0;
			setYposDiff(0);
		}

		currentY = (int) myTouchData.y[0];

		if (lastY != 0) {
			setYposDiff(currentY - lastY);
		} else {
			setYposDiff(0);
		}

	}

	/*
	 * sets the value to add or subtract from the Y position, to move the
	 * display, keeping it within the scroll limits.
	 */
	void setYposDiff(double diff) {

		// Takes the offset only while the result stays strictly inside maxYpos to 0. Past either
		// end, Y is pinned there and lastY moves to the finger, so further movement counts from
		// the limit. For example, Y -10 with diff +30 pins to 0.
		if (EngineData.myPlayback.getYpos() + diff < 0 && EngineData.myPlayback.getYpos() + diff > maxYpos) {
			yposDiff = (float) diff;
		}

		if (EngineData.myPlayback.getYpos() + diff > 0) {
			setUserYpos(0);
			if (myTouchData2 != null)
				lastY = (int) myTouchData2.y[0];
			yposDiff = 0;
			EngineData.myPlayback.setYpos(0);
		}

		if (EngineData.myPlayback.getYpos() + diff < maxYpos) {
			setUserYpos(maxYpos);
			if (myTouchData2 != null)
				lastY = (int) myTouchData2.y[0];
			yposDiff = 0;
			EngineData.myPlayback.setYpos(maxYpos);
		}

	}

	private void finalizeYpos() {
		EngineData.myPlayback.setYpos((float) (EngineData.myPlayback.getYpos() + yposDiff));
	}

	void setUserYpos(double diff) {
		EngineData.myPlayback.setYpos((float) diff);
	}

	/**
	 * Hit testing and row detection use this effective Y so they follow the finger during a drag.
	 */
	public double getUserYpos() {
		return EngineData.myPlayback.getYpos() + yposDiff;
	}

	/**
	 * Forgets a selected hit that belongs to a row other than selectedRow. The row's buttons share
	 * one column: delete fills the first btnWidth below topRow and settings the next. They
	 * highlight while touched and act on release, and clickingButton keeps selectDrum and
	 * createDrum from reacting meanwhile.
	 */
	public void clickButtons(int maxYpos) {

		if (selectedDrum != 1000
				&& EngineData.myHitStack
						.getRowNum(EngineData.myHitStack.hits.get(selectedDrum).drumName) != selectedRow) {
			selectedDrum = 1000;
		}

		if (selectedDrum != 1000 && selectedRow != 1000) {

			ComposeDrum tempDrum = myGrid.composeDrums.get(selectedRow);

			if ((myTouchData.x[0] > tempDrum.btnLeft && myTouchData.x[0] < tempDrum.btnLeft + tempDrum.btnWidth)) {

				if (myTouchData.y[0] < tempDrum.topRow + tempDrum.btnWidth) {
					tempDrum.deleteButtonColor.setARGB(255, 100, 100, 100);
					clickingButton = true;

					if (myTouchData.up[0]) {

						EngineData.myHitStack.removeSelectedHits();
						for (int i = 0; i < myGrid.composeDrums.size(); i++) {
							myGrid.composeDrums.get(i).getNewHitTimes();
						}
						tempDrum.deleteButtonColor.setARGB(255, 0, 0, 0);

						selectedDrum = 1000;

						return;
					}

				} else if (myTouchData.y[0] < (tempDrum.topRow + (tempDrum.btnWidth * 2))) {
					tempDrum.settingsButtonColor.setARGB(255, 51, 181, 229);
					clickingButton = true;

					if (myTouchData.up[0]) {

						int hitNum = selectedDrum;

						if (hitNum != 1000) {
							myEngineData.drumHitSettings(hitNum);
						}

						tempDrum.settingsButtonColor.setARGB(255, 0, 0, 0);
						selectedDrum = 1000;

						clickingButton = false;

					}
				}

			} else {
				tempDrum.deleteButtonColor.setARGB(255, 0, 0, 0);
				tempDrum.settingsButtonColor.setARGB(255, 0, 0, 0);

				clickingButton = false;
			}

		} else {
			clickingButton = false;
		}

	}

	/**
	 * On down it snapshots pressedX, the row and the start times of the selected hits. While a hit
	 * is held, each selected hit moves to its snapshot time plus the pixel drift in milliseconds.
	 * For example, 25 px at 4 ms per pixel adds 100 ms. milliPerPix is the value last read in
	 * selectDrum.
	 */
	void moveDrum() {

		if (myTouchData.down[0]) {
			diff = 0;
			pressedX = myTouchData.x[0];
			lastRowSelected = selectedRow;
			rowDiff = 0;

			downTimes.clear();

			for (int i = 0; i < EngineData.myHitStack.hits.size(); i++) {
				if (EngineData.myHitStack.hits.get(i).selected) {
					downTimes.add(EngineData.myHitStack.hits.get(i).startTime);
				}
			}

		}

		if (touchingDrumHit && downTimes.size() > 0) {

			newX = myTouchData.x[0];

			newSelectedRow = GridHelper.rowTouched((int) myGrid.drumRowHeight, myTouchData,
					(float) getUserYpos(), myEngineData);

			if (newSelectedRow != lastRowSelected) {
				rowDiff = newSelectedRow - lastRowSelected;

			}

			diff = newX - pressedX;

			// A pressedX of 0 marks a drag already released, so no drift is applied.
			if (pressedX == 0)
				diff = 0;

			int downNum = 0;

			moveYoutOfBounds = false;

			for (int i = 0; i < EngineData.myHitStack.hits.size(); i++) {
				if (EngineData.myHitStack.hits.get(i).selected) {
					// Selected hits beyond the snapshot count keep their time but are still
					// counted.
					if (downNum < downTimes.size()) {
						EngineData.myHitStack.changeHitTime(i, (long) (diff * milliPerPix)
								+ downTimes.get(downNum), myTouchData.down[0], newX, pressedX,downTimes.get(downNum));
					}
					downNum++;

					if (rowDiff != 0) {

						rowNum = EngineData.myHitStack.getRowNum(EngineData.myHitStack.hits
								.get(i).drumName);

						// A row shift applies only if every selected hit stays inside rows 0 to
						// drums-1. Otherwise all the selected hits stay in their rows.
						if (rowNum + rowDiff > EngineData.currentDrumkit.drums.size() - 1) {

							moveYoutOfBounds = true;
						}

						if (rowNum + rowDiff < 0) {

							moveYoutOfBounds = true;
						}
					}
				}
			}

			if(!moveYoutOfBounds) {
				if (rowDiff != 0) {
	
					for (int i = 0; i < EngineData.myHitStack.hits.size(); i++) {
						if (EngineData.myHitStack.hits.get(i).selected) {
							EngineData.myHitStack.changeRowType(i, rowDiff);
						}
					}
					// Advancing the baseline makes the next rowDiff relative to the rows already
					// moved.
					lastRowSelected += rowDiff;
					rowDiff = 0;
	
				}
			}

			for (int i = 0; i < myGrid.composeDrums.size(); i++) {
				myGrid.composeDrums.get(i).getNewHitTimes();
			}

			// On release the stack is re-sorted and the drag bookkeeping is zeroed.
			if (myTouchData.up[0]) {
				touchingDrumHit = false;

				EngineData.myHitStack.reorderStack();
				EngineData.myHitStack.totalAlteration = 0;
				EngineData.myHitStack.origtime = 0;
				pressedX = 0;
				lastRowSelected = selectedRow;
				rowDiff = 0;
				lastX = myTouchData.x[0];

				downTimes.clear();

			}

		} else {

			downTimes.clear();
		}

	}

	/**
	 * A down that lands on no hit and no button, inside a row, adds a hit centred on the finger.
	 * For example, elapsed 2000, x 300, header 80, drumWidth 40 and 2 ms per pixel give 2000 + 200
	 * × 2 = 2400 ms. Non-pro times past 16000 ms call setOverTime, and later times extend the
	 * total length.
	 */
	public void createDrum() {

		if (myTouchData.down[0]) {

			selectDrum();

			if (selectedDrum == 1000 && !clickingButton && selectedRow != 1000) {
				long timeForNewDrum = EngineData.myHitStack.getElapsedTime();

				timeForNewDrum = (long) (timeForNewDrum + (myTouchData.x[0] - myEngineData.statics.drumHeaderWidth - myEngineData.statics.drumWidth / 2.0) * EngineData.myPlayback.getMilliPerPix());

				if (!EngineData.isPro() && timeForNewDrum > 16000.0) {
					myEngineData.setOverTime();
				} else {

					if (timeForNewDrum > EngineData.myHitStack.getTotalTime()) {
						EngineData.myHitStack.setTotalTime(timeForNewDrum);
					}

					EngineData.myHitStack.newDrum(selectedRow, timeForNewDrum);
					resetMulti();
					myGrid.composeDrums.get(selectedRow).getNewHitTimes();
				}
			}
		}
	}


	/**
	 * Row multi-select state is reset on every call. The marquee origin is taken only on the first
	 * call of a gesture, because multiSelection stays true until release, while pressed events
	 * move the far corner and auto-scroll.
	 */
	public void multiSelect() {

		for (int i = 0; i < myGrid.composeDrums.size(); i++) {

			myGrid.composeDrums.get(i).resetMultiSelect();

		}

		if (!multiSelection) {
			
			for (int i = 0; i < myGrid.composeDrums.size(); i++) {

				myGrid.composeDrums.get(i).resetMultiSelect();

			}
			
			selectedDrum = 1000;

			marqueDownX = myTouchData.x[0];
			marqueDownY = myTouchData.y[0];

			multiSelection = true;
		}

		if (myTouchData.pressed[0]) {

			marqueEndX = myTouchData.x[0];
			marqueEndY = myTouchData.y[0];

			myMultiSelect.autoScroll(myTouchData, myEngineData);

		}

		if (myTouchData.up[0]) {

			multiSelection = false;

		}

	}

	/**
	 * Picks the row with the largest lastSelected stamp. A stamp of 0 never wins, so when no row
	 * has a positive stamp selectedRow keeps its value.
	 */
	public void findselectedRowMulti() {

		long LastSelected = 0;

		for (int i = 0; i < myGrid.composeDrums.size(); i++) {

			if (myGrid.composeDrums.get(i).lastSelected > LastSelected) {

				LastSelected = myGrid.composeDrums.get(i).lastSelected;
				selectedRow = myGrid.composeDrums.get(i).id;

			}
		}

	}

	/**
	 * Clears the marquee only while multiSelected is set; otherwise the corners remain.
	 */
	public void resetMulti() {

		if (multiSelected) {
			multiSelected = false;

			for (int i = 0; i < myGrid.composeDrums.size(); i++) {
				myGrid.composeDrums.get(i).resetMultiSelect();
			}
			marqueDownX = 0;
			marqueDownY = 0;
			marqueEndX = 0;
			marqueEndY = 0;
		}
	}

	/**
	 * Must be called with each event before the other methods, since they all read myTouchData.
	 */
	public void setTouch(SurfaceTouchEvent myTouchData) {
		this.myTouchData = myTouchData;

	}
}
