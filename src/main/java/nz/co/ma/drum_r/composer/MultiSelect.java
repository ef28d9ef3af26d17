/*
 * Scrolls the composer grid automatically while a marquee selection is dragged near an edge.
 * autoScroll takes each touch, sets edges 50 density units inside the drawing area, and raises a
 * flag for each edge the first touch point lies past. updateAutoScroll then runs the matching step
 * on each update, but only while the layout reports a multi-selection. Each step moves time or
 * vertical position by scrollAmount / density and shifts the marquee start by the same amount.
 */
package nz.co.ma.drum_r.composer;

import nz.co.ma.drum_r.EngineData;

import util.SurfaceTouchEvent;

public class MultiSelect
{
	
	private Grid myGrid;
	private EngineData myEngineData;
	private float		edgeRight, edgeLeft, edgeTop, edgeBottom; // these are
																// created by
																// adding 50 DPI
																// to the edges
																// of the
																// surface
																// panel
	private boolean		scrollRight, scrollLeft, scrollDown, scrollUp; // flags
																		// above
																		// the
																		// edge
	private static final float	scrollAmount = 7.0f;						// px's
																		// per
																		// touch
																		// surface
																		// update
	private double		origional;

	public double	maxY;

	public MultiSelect(Grid mygrid)
	{// constructor

		myGrid = mygrid;

	} // end constructor

	public void autoScroll(SurfaceTouchEvent myTouchData, EngineData myEngineData)
	{
		this.myEngineData = myEngineData;

		if (myEngineData != null)
		{
			// Example: width 1080 and density 2 give edgeRight = 1080 - 100 = 980, so a touch at x
			// 1000 sets scrollRight; the bottom edge also takes off the bottom bar height.
			edgeRight = myEngineData.getWidth() - (50 * myEngineData.getDensity());
			edgeBottom = myEngineData.getHeight();
			edgeBottom -= ComposeDrum.getBototmBarHeight();
			edgeBottom -= (50 * myEngineData.getDensity());

			edgeTop = myEngineData.statics.topHeaderHeight + (50 * myEngineData.getDensity());
			edgeLeft = myEngineData.statics.drumHeaderWidth + (50 * myEngineData.getDensity());

			// scrap any already set flags
			scrollRight = false;
			scrollLeft = false;
			scrollDown = false;
			scrollUp = false;
			// A corner touch can set a horizontal and a vertical flag together, and both steps
			// then run in the same update.
			if (myTouchData.x[0] > edgeRight)
			{
				scrollRight = true;
			}
			if (myTouchData.y[0] > edgeBottom)
			{
				scrollDown = true;
			}
			if (myTouchData.x[0] < edgeLeft)
			{
				scrollLeft = true;
			}
			if (myTouchData.y[0] < edgeTop)
			{
				scrollUp = true;
			}
		}
	} // end auto scroll



	/**
	 * Example: density 2 and 10 ms per pixel add 3.5 * 10 = 35 ms; the marquee start moves left
	 * 3.5 px only while elapsed time is under the total time.
	 */
	private void scrollRight()
	{
		// amount of ms per pix= EngineData.myPlayback.getMilliPerPix()
		EngineData.myHitStack.setElapsedTime((long)(EngineData.myHitStack.getElapsedTime() + (scrollAmount / myEngineData.getDensity()) * EngineData.myPlayback.getMilliPerPix()));
		if (EngineData.myHitStack.getElapsedTime() < (EngineData.myHitStack.getTotalTime()))
		{

			myGrid.mylayout.marqueDownX -= (scrollAmount / myEngineData.getDensity());

		}

	}

	public void updateAutoScroll()
	{
		if (myGrid.mylayout.multiSelection)
		{

			if (scrollRight)
			{
				scrollRight();

			}

			if (scrollLeft)
			{
				scrollLeft();

			}

			if (scrollUp)
			{
				scrollUp();

			}

			if (scrollDown)
			{
				scrollDown();
			}

		}
	}



	/**
	 * Moves the user y position up by one step from the playback y; the marquee start follows only
	 * while the rows, header and a 100 px margin still reach past the view height.
	 */
	private void scrollDown()
	{
		myGrid.mylayout.setUserYpos(EngineData.myPlayback.getYpos() - (scrollAmount / myEngineData.getDensity()));
		// pushing past end of array
		if (((myGrid.composeDrums.size() + 1) * myGrid.drumRowHeight) + myGrid.mylayout.getUserYpos() + myEngineData.statics.topHeaderHeight + 100.0 > myEngineData.getHeight())
		{
			myGrid.mylayout.marqueDownY -= (scrollAmount / myEngineData.getDensity());
		}

	}



	private void scrollUp()
	{
		// pushing past top of Array
		myGrid.mylayout.setUserYpos(EngineData.myPlayback.getYpos() + (scrollAmount / myEngineData.getDensity()));
		if (EngineData.myPlayback.getYpos() + (scrollAmount / myEngineData.getDensity()) < 0)
		{
			myGrid.mylayout.marqueDownY += (scrollAmount / myEngineData.getDensity());
		}

	}



	/**
	 * Steps time back by the same amount as scrollRight; the marquee start moves right only while
	 * elapsed time stays above 100 ms.
	 */
	private void scrollLeft()
	{

		// amount of ms per pix= EngineData.myPlayback.getMilliPerPix()
		EngineData.myHitStack.setElapsedTime((long)(EngineData.myHitStack.getElapsedTime() - (scrollAmount / myEngineData.getDensity()) * EngineData.myPlayback.getMilliPerPix()));
		if (EngineData.myHitStack.getElapsedTime() > 100)
		{

			myGrid.mylayout.marqueDownX += (scrollAmount / myEngineData.getDensity());

		}

	}


}
