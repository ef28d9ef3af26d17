/*
 * Draws a repeating background bitmap across the canvas and shifts it as the user drags, all
 * through static state. drawTilebackground reloads the bitmap and recomputes the grid only while
 * the engine's screen-rotated flag is set, then clears the flag. onTouch turns drag deltas into an
 * offset kept within one tile.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.StaticValues;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class Tile {
	private static Bitmap backgroundtile; 
	private static int tileAmount = 0; 
	private static int xAmount = 0; 
	
	private static int width = 0; 
	private static int height = 0; 
	private static int touchX = 0; 
	private static int touchY = 0; 
	private static int touchOffSetX = 0; // 
	private static int touchOffSetY = 0;
	
	private static int lastX = 0;  // for differencing points on a drag 
	private static int lastY = 0; 
	private static int difX = 0; 
	private static int difY = 0; 
	
	private static int yAmount = 0; 
	public static void drawTilebackground(Context myContext, Canvas canvas, EngineData myEngineData)
	{
	
		tileAmount = StaticValues.DPtoPixels(32); 
		
		// If the first call does not see the flag set, the grid counts stay zero and nothing is
		// drawn.
		if(myEngineData.getScreenRotated()){
		backgroundtile = BitmapFactory.decodeResource(myContext.getResources(),
				R.drawable.dotsmallerb);
			
		 width = myContext.getResources().getDisplayMetrics().widthPixels;
		 height = myContext.getResources().getDisplayMetrics().heightPixels; 
		xAmount = width /tileAmount;
		xAmount+=3;  // buffer
	
		yAmount = height /tileAmount;
		yAmount +=3; 
		// buffers 
		
		myEngineData.setScreenRotated(false); 
		}
		
	
    
		
		// loop through the width and height 
		
		for(int i =0; i < xAmount; i++){
			for(int j=0; j < yAmount; j++)
			{
				// Drawing starts one tile up and to the left, so any offset within one tile still
				// covers the edges; for a 64 px tile and an offset of -10, the first column sits
				// at -74.
				canvas.drawBitmap(backgroundtile,tileAmount *i +  touchOffSetX-tileAmount ,tileAmount *j + touchOffSetY-tileAmount, null);
			}
		}
	} // end of drawTileBackground 
	
	public static void onTouch( MotionEvent event) {
		
		// ACTION_DOWN resets the last point so a new drag starts with zero delta.
		if (event.getAction() == MotionEvent.ACTION_DOWN){ 
			lastX = (int) event.getX();
			lastY = (int) event.getY(); 
		}
	 	 touchX = (int) event.getX();
		 touchY = (int) event.getY(); 
		 
		difX =  touchX - lastX; // how much different 
		difY =  touchY - lastY; 
		
		// Java's % keeps the sign, so with 64 px tiles an offset of 50 plus a 20 px drag wraps to
		// 6, and -50 minus 20 gives -6.
		touchOffSetX = (touchOffSetX + difX ) % tileAmount; 
		touchOffSetY = (touchOffSetY+ difY ) % tileAmount; 
		 
		
		lastX = (int) event.getX();// reset
		lastY = (int) event.getY(); 
		
	}
}
