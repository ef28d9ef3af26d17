/*
 * Draws the composer screen and passes touches to its grid. The constructor builds a static Grid
 * and, when both kit and engine data are given, its drum rows. drawVisuals paints the grid, then a
 * shadowed left header column, each drum row, any marquee rectangle, the top header and an "add"
 * row below the last drum, and in pencil mode a red frame around the editing area. touched and
 * update both end in checkLimitsVertialScroll, which clamps the vertical scroll offsets held by
 * the grid's layout and the playback object. drawAddDrum, touched and update read myEngineData, so
 * drawVisuals must first have been given non-null engine data.
 */
package nz.co.ma.drum_r.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.DrumKit;
import nz.co.belrilix.android.newagedrumsBeta.R;

import util.SurfaceTouchEvent;

public class ComposeCanvas {

	private DrumKit 							myCurrentDrumkit;
	private final Context 						myContext;
	private EngineData 							myEngineData;
	/**
	 * Static, so every canvas shares one grid and the most recently constructed canvas replaces
	 * it.
	 */
	static Grid myGrid;
	private static SurfaceTouchEvent 			myTouchData;
	private int 								difY;
	static String[] allColors 					= { 
		"#FF931E", "#60D893", "#F74157", "#33B5E5"
	};

	Paint redLine								= new Paint();
	Paint redFill								= new Paint();
	Paint greyPaint								= new Paint();
	Paint greyLine								= new Paint();
	private final Paint blackPaint 				= new Paint();
	private final Paint lightGrey;


	ComposeCanvas(DrumKit currentDrumkit, Context context, EngineData data) {


		
		myTouchData = new SurfaceTouchEvent();


		redFill.setColor(Color.parseColor(allColors[2]));

		lightGrey = new Paint();
		lightGrey.setARGB(100, 220, 220, 220);
		lightGrey.setAntiAlias(true);
		blackPaint.setARGB(255, 0, 0, 0);
		blackPaint.setAntiAlias(true);

		redLine.setARGB(175, 234, 42, 121);
		redLine.setStyle(Paint.Style.STROKE);
		redLine.setStrokeWidth(5);
		redLine.setAntiAlias(true);

		greyPaint.setARGB(255,0,0,0);
		greyPaint.setShadowLayer(10, -5, 0, Color.BLACK);

		greyLine.setARGB(255,60,60,60);
		greyLine.setAntiAlias(true);
		
		
		myContext 								= context;
		myGrid 									= new Grid(context);
		
		if(data != null && currentDrumkit != null){
			myGrid.createDrums(currentDrumkit, data);
		}
	}


	public void drawVisuals(DrumKit currentDrumkit, Canvas canvas, EngineData myData) {
		
		// Only the first non-null data is kept; later calls do not replace it.
		if(myEngineData == null){
			myEngineData = myData;
		}
		
		if(myData != null){
			if(myGrid != null){
				if(myGrid.myEngineData == null){
					myGrid.myEngineData = myData;
				}

				
				myGrid.draw(canvas);
				
				
				// The same paint serves both header bars, so the shadow offset is switched:
				// horizontal for the left column here, vertical for the top bar drawn further
				// down.
				greyPaint.setShadowLayer(10, -5, 0, Color.BLACK);
				canvas.drawRect(0, 0, myData.statics.drumHeaderWidth, myData.getHeight(), greyPaint);
				greyPaint.setShadowLayer(10, 0, -5, Color.BLACK);
				
				// Rows are drawn after the grid so they cover it, and before the marquee and top
				// header so those stay on top.
				for(int i = 0;i < myGrid.composeDrums.size();i++){
					if(myGrid.composeDrums.get(i) != null){

					}
					myGrid.composeDrums.get(i).draw(canvas, myGrid, myData);
				}




				if(myData.myControls.marqueON && myGrid.mylayout.multiSelection){
					//draw multi selection
					redLine.setStrokeWidth(1);
					// The marquee uses a 1 px stroke; the width goes back to 5 because the pencil
					// frame below uses the same paint.
					canvas.drawRect(Layout.marqueDownX, Layout.marqueDownY, Layout.marqueEndX, Layout.marqueEndY, redLine);
					redLine.setStrokeWidth(5);
				}


				// The top bar is drawn after the rows so rows scrolled upward are hidden under it;
				// the 1 px grey line marks the seam under the header column.
				canvas.drawRect(0, 0, myData.getWidth(), myData.statics.topHeaderHeight-1, greyPaint);
				canvas.drawRect(0, myData.statics.topHeaderHeight-1, myData.statics.drumHeaderWidth, myData.statics.topHeaderHeight, greyLine);
				
				drawAddDrum(canvas);


				if(myData.myControls.pnclON){
					float bottom = myData.getHeight();
					bottom -= ComposeDrum.getBototmBarHeight();
					canvas.drawRect(myData.statics.drumHeaderWidth+1, myData.statics.topHeaderHeight, myData.getWidth()-1, bottom, redLine);
				}

			}
		}
	}
	
	private void drawAddDrum(Canvas canvas){
		// The -1 row and +1 row cancel, so top = header + drums × rowHeight + scroll. For example,
		// header 100, 3 drums, row 120 and scroll -50 give top 410 and bottom 530.
		float top = (float) (myEngineData.statics.topHeaderHeight + ((myGrid.composeDrums.size()-1) * myGrid.drumRowHeight) + myGrid.drumRowHeight + myGrid.mylayout.getUserYpos());
		float bottom = (float) (myEngineData.statics.topHeaderHeight + (myGrid.composeDrums.size() * myGrid.drumRowHeight) + myGrid.drumRowHeight + myGrid.mylayout.getUserYpos());
		
		if(!myGrid.mylayout.touchedNewDrumBtn){
			canvas.drawRect(0, top, myEngineData.statics.drumHeaderWidth, bottom, blackPaint);
		}
		else{
			canvas.drawRect(0, top, myEngineData.statics.drumHeaderWidth, bottom, ComposeDrum.greyHeader);
		}
		float height = bottom - top;
		float centreX = (float)myEngineData.statics.drumHeaderWidth / 2.0f;
		// The vertical bar spans the header width minus 44 dp, matching the horizontal bar's 22 dp
		// inset on each side. Both bars are 8 dp thick and centred 10 dp above the row middle.
		float plusHeight = (myEngineData.statics.drumHeaderWidth - (44 * myEngineData.getDensity()));
		float centreY = (float)(top + (myGrid.drumRowHeight / 2.0f))-(10 * myEngineData.getDensity());
		canvas.drawRect(22 * myEngineData.getDensity(), centreY-(4*myEngineData.getDensity()), myEngineData.statics.drumHeaderWidth-(22 * myEngineData.getDensity()), centreY+(4*myEngineData.getDensity()), redFill);
		canvas.drawRect(centreX-(4*myEngineData.getDensity()), centreY-(plusHeight/2.0f), centreX+(4*myEngineData.getDensity()),centreY+(plusHeight/2.0f), redFill);

		canvas.drawText(myContext.getResources().getString(R.string.add), myEngineData.statics.drumHeaderWidth/2.0f, centreY+(32 * myEngineData.getDensity()), ComposeDrum.whiteColor);
		

		canvas.drawRect(0, bottom, myEngineData.statics.drumHeaderWidth, bottom+1f, greyLine);
		canvas.drawRect(myEngineData.statics.drumHeaderWidth, bottom, myEngineData.getWidth(), bottom+1f, lightGrey);
	}

	public void touched(MotionEvent evt){
		if(myTouchData != null){
			myTouchData.update(evt);
			// Screen height minus the content height (drum rows plus the add row, header and a 100
			// px margin). For example, height 800, 3 drums, row 120 and header 100 give 800 - 680
			// = 120.
			myGrid.onTouch(myTouchData, (int)(myEngineData.getHeight()-(((myGrid.composeDrums.size()+1)*myGrid.drumRowHeight)+myEngineData.statics.topHeaderHeight+100f)));

			checkLimitsVertialScroll();
		}
	}
	

	
	private void checkLimitsVertialScroll(){
		
		
		// If the content's bottom plus margin has risen above the screen bottom, pin the offset so
		// they line up, and reset lastY to the current touch.
		if((((myGrid.composeDrums.size()+1)*myGrid.drumRowHeight) + myGrid.mylayout.getUserYpos() + myEngineData.statics.topHeaderHeight + 100) < myEngineData.getHeight()){
			myGrid.mylayout.setUserYpos(myEngineData.getHeight()-(((myGrid.composeDrums.size()+1)*myGrid.drumRowHeight)+myEngineData.statics.topHeaderHeight+100f));
			
			myGrid.mylayout.lastY = (int) myTouchData.y[0];
			Log.d("ComposeCanvas", "setYpos from here");
		}
		// A positive playback offset means scrolling past the top, so both offsets and the
		// layout's difference return to zero.
		if(EngineData.myPlayback.getYpos() > 0){
			EngineData.myPlayback.setYpos(0);
			myGrid.mylayout.setUserYpos(0);
			myGrid.mylayout.setYposDiff(0);
			
			
			myGrid.mylayout.lastY = (int) myTouchData.y[0];
			Log.d("ComposeCanvas", "setYpos from here");
		}
		// A negative offset is undone when all the content fits on screen anyway.
		if(myGrid.mylayout.getUserYpos() < 0){
			if(((myGrid.composeDrums.size()+1)*myGrid.drumRowHeight) + myEngineData.statics.topHeaderHeight + 100 < myEngineData.getHeight()){
				myGrid.mylayout.setUserYpos(0);
				myGrid.mylayout.setYposDiff(0);
				Log.d("ComposeCanvas", "set here");
			}
			
		}
	}

	/**
	 * Runs only while the marquee is on: it advances auto-scroll, sets the marquee's maxY to the
	 * add row's top on screen, then clamps the scroll.
	 */
	public void update() {

		if(myEngineData != null){
			if(myGrid != null){
				if(myEngineData.myControls.marqueON){

					myGrid.mylayout.myMultiSelect.updateAutoScroll();
					myGrid.mylayout.myMultiSelect.maxY = (((myGrid.composeDrums.size()+1)*myGrid.drumRowHeight) + myGrid.mylayout.getUserYpos() + myEngineData.statics.topHeaderHeight);

					checkLimitsVertialScroll();

				}
			}
		}
	}
}
