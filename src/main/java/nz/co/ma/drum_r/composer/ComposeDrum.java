/*
 * Renders one drum's row in the composer: its header cell and that drum's hits, fetched from the
 * shared hit stack by drum name. draw recomputes the row's top and bottom from its index and the
 * layout's scroll offset, updates the needle position, then calls drawHits. drawHits turns each
 * hit's time into an x position relative to the playback needle and marks hits inside the marquee
 * as selected, both in this list and in the stack. It also draws delete and settings buttons
 * beside the layout's selected hit. Several paints are static, so colour and style changes made by
 * one row carry over to every row.
 */
package nz.co.ma.drum_r.composer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.StaticValues;

public class ComposeDrum {
	
	
	private final Paint drumColor 					= new Paint();
	private double milliSecPerPix;
	private int myselectedDrum2;
	/**
	 * Static and shared by all rows; ComposeCanvas reads it to stop the pencil frame above the
	 * bottom bar.
	 */
	private static int bottomBarheight;

	private ArrayList<drumHit> myDrmHits;

	private double drumXpos;
	private int milliSecPerBeat;
	private Bitmap drumImage;
	/**
	 * Shared by all rows. The constructor sets it to opaque white, and drawHits resets it to black
	 * each frame, or to dark grey when a hit lies within 10 px before the needle. draw then uses
	 * it for the header background.
	 */
	static final Paint blackColor 					= new Paint();
	static final Paint whiteColor 					= new Paint();
	private final Paint whiteStroke					= new Paint();
	private final Paint greyColor 					= new Paint();
	public Paint deleteButtonColor 					= new Paint();
	public Paint settingsButtonColor 				= new Paint();
	private boolean selected;
	private float lastSelectedLeft;
	private float selectedLeft;
	private boolean selectedDrum;
	public float centreY;
	private double milliPerPix;
	float topRow;
	float top;
	float bottom;
	private EngineData myEngineData;
	private boolean resizedBitmap;
	private final String name;
	public float btnLeft;
	public float btnWidth;
	private final Paint whiteText 					= new Paint();
	public boolean pressed;
	public static Paint greyHeader 					= new Paint();
	long lastSelected = 0;
	/**
	 * Index into the kit's drum list, which also decides the row's vertical position.
	 */
	int id;

	public ComposeDrum(float top, float bottom, String col, int id, String name, EngineData data)
	{
		myEngineData = data;
		this.id = id;
		this.top = top;
		this.bottom = bottom;
		drumColor.setColor(Color.parseColor(col));
		greyHeader.setARGB(255,50,50,50);
		blackColor.setARGB(255,255,255,255);
		whiteColor.setColor(Color.WHITE);
		this.name = name;

		whiteText.setColor(Color.WHITE);
		whiteText.setTextSize(StaticValues.DPtoPixels(8));
		whiteText.setDither(true);
		whiteText.setTextAlign(Paint.Align.CENTER);
		whiteText.setAntiAlias(true);
		whiteColor.setDither(true);
		whiteColor.setStyle(Paint.Style.STROKE);
		whiteColor.setStrokeWidth(StaticValues.DPtoPixels(3));
		whiteColor.setAntiAlias(true);
		whiteStroke.setDither(true);
		whiteStroke.setStyle(Paint.Style.STROKE);
		whiteStroke.setStrokeWidth(2);
		whiteStroke.setAntiAlias(true);
		whiteStroke.setARGB(255, 130, 130, 130);
		deleteButtonColor.setARGB(255, 0, 0, 0);
		settingsButtonColor.setARGB(255, 0, 0, 0);
		greyColor.setARGB(100,220,220,220);
		greyColor.setAntiAlias(true);
		
		// Taken at full size; draw scales it the first time it is drawn.
		drumImage =  EngineData.currentDrumkit.drums.get(id).smallDrumGraphicHit;
		myDrmHits = EngineData.myHitStack.getDrumHits(name);
		
		
	}
	
	public void getNewHitTimes(){
		myDrmHits = EngineData.myHitStack.getDrumHits(name);
	}
	
	public void draw(Canvas canvas, Grid myGrid, EngineData data){
		
		if(myGrid != null){
			
			// A bitmap wider than 40% of the header is rescaled once to a square 30% of the header
			// width. An id of 1000 is treated as not found, which leaves resizedBitmap false so
			// the check repeats on the next frame.
			if(drumImage.getWidth() > myEngineData.statics.drumHeaderWidth*0.4 && resizedBitmap == false){
				
				id = EngineData.currentDrumkit.getDrumID(name);
				
				if(id != 1000){
					drumImage = Bitmap.createScaledBitmap(EngineData.currentDrumkit.drums.get(id).smallDrumGraphicHit, (int)(myEngineData.statics.drumHeaderWidth*0.3), (int)(myEngineData.statics.drumHeaderWidth*0.3), false);
					Log.d("ComposeDrum", "re-scaling bitmap");
					resizedBitmap = true;
				}
			}

			myEngineData = data;
			//specific calculations for this pad height and location.
			top = (float) (myEngineData.statics.topHeaderHeight + (id * myGrid.drumRowHeight) + myGrid.mylayout.getUserYpos());
			bottom = (float) (myEngineData.statics.topHeaderHeight + (id * myGrid.drumRowHeight) + myGrid.drumRowHeight + myGrid.mylayout.getUserYpos());

			milliPerPix = EngineData.myPlayback.getMilliPerPix();

			// The needle is computed before drawHits reads playBackNeedle.
			EngineData.myPlayback.calcXPosNeedle(EngineData.myHitStack.getElapsedTime());
			
			centreY = top + ((bottom - top) / 2);

		
			// Hits are drawn before the header cell, so hits scrolled left are hidden beneath it.
			drawHits(myGrid, canvas, top, bottom);

			
			if(pressed == false){
				canvas.drawRect(0, top, myEngineData.statics.drumHeaderWidth, bottom, blackColor);
			}
			else{
				canvas.drawRect(0, top, myEngineData.statics.drumHeaderWidth, bottom, greyHeader);
			}
			
			int colourWidth = StaticValues.DPtoPixels(8);
			canvas.drawRect(0, top, colourWidth, colourWidth + top, drumColor);
			
			// The stroke is used for the circle, then left as FILL so the highlight rectangles in
			// the next row's drawHits are solid.
			whiteColor.setStyle(Paint.Style.STROKE);
			canvas.drawCircle((float)myEngineData.statics.drumHeaderWidth / 2.0f, centreY-(7*myEngineData.getDensity()), (float) (myEngineData.statics.drumHeaderWidth*0.32), whiteColor);
			whiteColor.setStyle(Paint.Style.FILL);
			
			// Guards the name lookup against an id outside the kit.
			if(id < EngineData.currentDrumkit.drums.size()){
				canvas.drawText(EngineData.currentDrumkit.drums.get(id).name, (float)myEngineData.statics.drumHeaderWidth/2.0f, centreY+(28*myEngineData.getDensity()), whiteText);
			}
			
			// Centred horizontally and around a point 8 dp above centreY; the width serves for
			// both axes because the scaled bitmap is square.
			canvas.drawBitmap(drumImage, (float)myEngineData.statics.drumHeaderWidth/2.0f - drumImage.getWidth()/2,  centreY-(StaticValues.DPtoPixels(8))-drumImage.getWidth()/2, null);
		
			greyColor.setAlpha(60);
			canvas.drawRect(0, bottom-1f, myEngineData.statics.drumHeaderWidth, bottom, greyColor);
			
			greyColor.setAlpha(100);
			canvas.drawRect(myEngineData.statics.drumHeaderWidth, bottom-1f, myEngineData.getWidth(), bottom, greyColor);
			
		}
	}

	private void drawHits(Grid myGrid, Canvas canvas, float top, float bottom){
		topRow = top;
		blackColor.setARGB(255,0,0,0);
		
		// Reset each frame, so buttons appear only if a selected hit is found during this pass.
		selectedDrum = false;
		lastSelectedLeft = 0;
		selectedLeft = 0;
		
		for(int i = 0;i < myDrmHits.size();i++){
			
			
			// x = time / ms-per-pixel - needle + header width. For example, 2000 ms at 4 ms/px
			// with needle 300 and header 150 gives left 350; right adds drumWidth.
			drumXpos = myDrmHits.get(i).time / milliPerPix;
			float left = (float) (drumXpos - EngineData.myPlayback.playBackNeedle + myEngineData.statics.drumHeaderWidth);
			float right = (float) ((float)drumXpos - EngineData.myPlayback.playBackNeedle + myEngineData.statics.drumWidth + myEngineData.statics.drumHeaderWidth);
			
			
			// Maps this row and local index to an index in the shared stack; 1000 means no match.
			int hitNum = EngineData.myHitStack.findHitNumber(id, i);
			
			
			if(myGrid.mylayout.selectedDrum == hitNum){
				if(hitNum != 1000){
					
					if(EngineData.myHitStack.hits.get(hitNum).selected == true){
						selectedLeft = left;
					}
				}
				else{
					selectedLeft = 0;
				}
			}
	
			
			// The marquee only adds selections here; resetMultiSelect clears them.
			if(myEngineData.myControls.marqueON){
				selected = checkMultiSelected(myDrmHits.get(i), left, topRow, myGrid);
				if(selected == true && EngineData.myHitStack.findHitNumber(id, i) != 1000){
					EngineData.myHitStack.hits.get(EngineData.myHitStack.findHitNumber(id, i)).selected = true;
					myDrmHits.get(i).selected = true;
				}
			}
			
			// Selected hits are drawn at full opacity with selection lines, whether or not they
			// are on screen.
			if(myDrmHits.get(i).selected == true){

				drumColor.setAlpha(255);
				//draw selected hit at full opacity
				canvas.drawRect(left, topRow, (float) (left + myEngineData.statics.drumWidth), bottom, drumColor);

				//draw top white rectangle
				whiteColor.setAlpha(50);
				canvas.drawRect(left, topRow, (float) (left + myEngineData.statics.drumWidth), centreY, whiteColor);

				//draw selection lines
				SelectLines.drawlines(canvas, left, topRow, (float) myEngineData.statics.drumWidth, bottom);
				whiteColor.setAlpha(255);

			}
			
			else{		
				
				// Unselected hits are drawn only while their needle-relative x is less than the
				// screen width.
				if(drumXpos - EngineData.myPlayback.playBackNeedle < myEngineData.getWidth()){

					if(drumXpos - EngineData.myPlayback.playBackNeedle > -10 && drumXpos - EngineData.myPlayback.playBackNeedle < 0){
						blackColor.setARGB(255,50,50,50);
					}
					


					// Hits the needle has passed are opaque; hits ahead are drawn at alpha 80, and
					// the alpha is restored for the next hit.
					if(drumXpos - EngineData.myPlayback.playBackNeedle < 0){
						//notes that the needle has passed
						drumColor.setAlpha(255);
						canvas.drawRect(left, topRow, right, bottom, drumColor);

					}
					else{

						drumColor.setAlpha(80);

						//draw fainter to the right of the needle
						canvas.drawRect(left, topRow, right, bottom, drumColor);
						drumColor.setAlpha(255);
					}
				}
	
			}

			// The translucent white overlay covers the top half of every hit, down to centreY.
			whiteColor.setAlpha(50);
			canvas.drawRect(left, topRow, right, centreY, whiteColor);
			whiteColor.setAlpha(255);
			
			


		}
		
		
		
		
		
		
		
		if(selectedLeft != 0){
			// The delete button is a square 0.75 × drumWidth, 2 px to the right of the selected
			// hit, with a cross inset 8 dp. The settings cog is stacked beneath it only when
			// exactly one hit in the stack is selected.
			btnLeft = (float) (selectedLeft + myEngineData.statics.drumWidth + 2);
			btnWidth = (float) (myEngineData.statics.drumWidth*0.75);
			int padding = StaticValues.DPtoPixels(8);
			
			canvas.drawRect(btnLeft, topRow, btnLeft+btnWidth, topRow+btnWidth-1, deleteButtonColor);
			canvas.drawLine(btnLeft+padding, topRow+btnWidth-padding, btnLeft+btnWidth-padding, topRow+padding, whiteStroke);
			canvas.drawLine(btnLeft+padding, topRow+padding, btnLeft+btnWidth-padding, topRow+btnWidth-padding, whiteStroke);

			//settings button:
			
			if(EngineData.myHitStack.getSelectedHits() == 1){
				canvas.drawRect(btnLeft, topRow+btnWidth+1, btnLeft+btnWidth, topRow+btnWidth+btnWidth+2, settingsButtonColor);
				canvas.drawBitmap(myGrid.settingsCog, btnLeft + ((btnWidth-myGrid.settingsCog.getWidth())/2), topRow+btnWidth+((btnWidth-myGrid.settingsCog.getWidth())/2)+2, null);
			}
		}
		if(lastSelectedLeft != 0){
			if(myGrid.mylayout.selectedRow == id){
				btnLeft = (float) (lastSelectedLeft + myEngineData.statics.drumWidth + 2);
				btnWidth = (float) (myEngineData.statics.drumWidth*0.75);
				
				canvas.drawRect(btnLeft, topRow, btnLeft+btnWidth, topRow+btnWidth-1, deleteButtonColor);
				canvas.drawLine(btnLeft+8, topRow+btnWidth-8, btnLeft+btnWidth-8, topRow+8, whiteStroke);
				canvas.drawLine(btnLeft+8, topRow+8, btnLeft+btnWidth-8, topRow+btnWidth-8, whiteStroke);
			}
		}
	}
	
	private boolean checkMultiSelected(drumHit drumHit, float left, float rowTop, Grid myGrid){
		
		float downX;
		float upX;
		float downY;
		float upY;
		
		// The corners are ordered so a marquee dragged in any direction gives a valid range.
		if(Layout.marqueDownX > Layout.marqueEndX){
			downX = Layout.marqueEndX;
			upX = Layout.marqueDownX;
		}
		else{
			downX = Layout.marqueDownX;
			upX = Layout.marqueEndX;
		}
		if(Layout.marqueDownY > Layout.marqueEndY){
			downY = Layout.marqueEndY;
			upY = Layout.marqueDownY;
		}
		else{
			downY = Layout.marqueDownY;
			upY = Layout.marqueEndY;
		}
		
		// A hit counts when its centre lies strictly inside the marquee. This reads the topRow
		// field, which drawHits has set to the same value passed as rowTop.
		if(	left+(myEngineData.statics.drumWidth/2.0) > downX &&
			left+(myEngineData.statics.drumWidth/2.0) < upX && 
			topRow+(myGrid.drumRowHeight/2.0f) > downY &&
			topRow+(myGrid.drumRowHeight/2.0f) < upY		){
			drumHit.selected = true;
			lastSelected = drumHit.time;
		}
		
		
		// Returns the hit's flag, so a hit selected earlier stays selected even outside the
		// current marquee.
		return drumHit.selected;
	}

	public static void setBototmBarHeight(int px){
		bottomBarheight = px;
	}
	public static int getBototmBarHeight(){
		return bottomBarheight;
	}

	/**
	 * Clears this row's flags and also every selection in the shared stack.
	 */
	public void resetMultiSelect() {
		for(int i = 0;i < myDrmHits.size();i++){
			myDrmHits.get(i).selected = false;
		}
		EngineData.myHitStack.deselectAll();
	}
}
