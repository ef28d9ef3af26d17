/*
 * Draws the playground each frame and turns touches into drum edits or drum hits. render paints a
 * grey background, the background tiles and the current kit, then hands off to DrawLoop. update
 * counts ticks and, every fifth tick, runs the engine's playground update while the hit stack is
 * recording or playing. When the playground is unlocked, touches move, resize or rotate drums or
 * reach the tiles. When it is locked, a press on a drum plays its sound and marks it hit, and a
 * long hold off any drum shows a toast.
 */
package nz.co.ma.drum_r.playground;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.Drum;
import nz.co.ma.drum_r.drums.DrumKit;
import nz.co.ma.drum_r.drums.Measure;
import nz.co.belrilix.android.newagedrumsBeta.R;

import threads.DrawLoop;

import util.SurfaceTouchEvent;
import util.Tile;

public class PlaygroundLoop extends DrawLoop {

	/**
	 * These are static, so they are shared by every instance, and each new instance's constructor
	 * overwrites the context.
	 */
	private static Context myContext;
	private static SurfaceTouchEvent myTouchData;
	/**
	 * Set when a second finger lands on a drum and cleared when the first pointer lifts. While it
	 * is set, whole-kit moves and whole-kit resize or rotate are skipped.
	 */
	private static boolean resizingDrumNow;
	private static int ui_update;
	/**
	 * Built once here and reused for every long hold while the stage is locked.
	 */
	private final Toast lockedToast;


	public PlaygroundLoop(Context context) {
		super(context);
		myContext = context;
		lockedToast = Toast.makeText(myContext,myContext.getString(R.string.stage_locked) , Toast.LENGTH_SHORT);
		myTouchData = new SurfaceTouchEvent();




	}

	@Override
	public void update() {
		super.update();
		ui_update ++;

		// With the counter at 5, 10, 15 and so on the engine update runs, so it fires at one fifth
		// of the frame rate and only during recording or playback.
		if (ui_update % 5 == 0&& (EngineData.myHitStack.getRecording()||EngineData.myHitStack.getPlaying())){
			myEngineData.playGroundUpdateThread();
		}

	}

	@Override
	public void render(Canvas canvas) {

		if (canvas != null) {

			//Colour the background
			canvas.drawColor(Color.rgb(81, 81, 81));

			// The tiles and drums are drawn only when the canvas is non-null. super.render is
			// still called afterwards, so DrawLoop's own drawing sits on top.
			Tile.drawTilebackground(myContext,canvas,myEngineData);
			EngineData.currentDrumkit.drawDrums(canvas);
		}

		super.render(canvas);

	}



	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch data is refreshed before any branch reads its up, down, pointer-count or
		// secondNew flags for this event.
		myTouchData.update(event);

		if (!myEngineData.getPlaygroundLocked()){


			// Lifting the first pointer ends a drum resize gesture.
			if (myTouchData.up[0]){
				resizingDrumNow=false;
			}



			//Touch not on a drum (1000 means no drum was hit)
			if (EngineData.currentDrumkit.checkTouchDrum(event)==1000){
				if(!resizingDrumNow){
					EngineData.currentDrumkit.moveAllDrums(event,myTouchData);
				}
				//Depending on the number of fingers update drum position
				if (myTouchData.numPointers==1){
					//Single finger: pass the touch to the background tiles
					Tile.onTouch(event);
				}else if(myTouchData.twoPressed && !resizingDrumNow){
					// DrumKit.initialRotate is flagged only on the event where the second finger
					// first appears, before resizeRotate reads the gesture.
					if (myTouchData.secondNew){
						DrumKit.initialRotate=true;
					}
					EngineData.currentDrumkit.resizeRotate(myTouchData);
				}
			}else{
				// The first finger is on a drum, so check whether the two fingers target a drum to
				// resize it.
				int checkTouchDrum = EngineData.currentDrumkit.checkTwoFingerDrum(myTouchData);
				
				if (checkTouchDrum!=1000){
					if (myTouchData.secondNew){
						// The resize is latched only when the second finger is new. Later move
						// events keep resizing because the flag stays set until the first pointer
						// lifts.
						resizingDrumNow = true;
						DrumKit.resizeDrum=true;
					}

					EngineData.currentDrumkit.resizeDrum(checkTouchDrum, myTouchData);


				}else if(!resizingDrumNow){
					// Without a two-finger resize, the touched drum is dragged by the index that
					// checkTouchDrum returns.
					EngineData.currentDrumkit.moveDrum(EngineData.currentDrumkit.checkTouchDrum(event), event );
				}
			}


		} else{
			// In the locked stage each pointer is checked on its own, so several fingers can hit
			// several drums in one event.
			for (int i = 0; i < myTouchData.numPointers; i++) {
				//Detect if the touch was a press event
				if (myTouchData.down[i]){
					if(EngineData.currentDrumkit.checkTouchDrum(myTouchData.x[i], myTouchData.y[i])!=1000){

						Drum tempDrum = EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.checkTouchDrum(myTouchData.x[i], myTouchData.y[i]));
						// The sound's strength comes from the touch pressure and size and from how
						// close the touch is to the drum's centre, combined with the drum's pitch,
						// random variation, volume, sensitivity and tuning.
						EngineData.mySoundPlayer.playSound(tempDrum.soundFile,
								myTouchData.pressure[i],
								myTouchData.size[i],
								(float) Measure.howCloseCenter(myTouchData.x[i], myTouchData.y[i],
										tempDrum),
										tempDrum.pitchVariation,
										tempDrum.randomVariation,
										(float) tempDrum.volume,
										(float) tempDrum.sensitivity,
										(float) tempDrum.tuning,
										tempDrum.name);


						EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.checkTouchDrum(myTouchData.x[i], myTouchData.y[i])).hit=true;

						// Clears this pointer's press flag once its sound has played, so the press
						// is used up.
						myTouchData.down[i]=false;

					}

				} else if (SystemClock.elapsedRealtime() - event.getDownTime()>400
						&& (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)){
					// This is reached when a pointer has been held for more than 400 ms during a
					// down or move action. The toast is shown only when the hold is off every drum
					// and the toast's view is not focused.
					if (EngineData.currentDrumkit.checkTouchDrum(myTouchData.x[i], myTouchData.y[i])==1000){
						Log.d("Playground", "locked");
						lockedToast.setGravity(Gravity.CENTER_VERTICAL,0,0);
						if(!lockedToast.getView().isFocused()){
							lockedToast.show();
						}
					}
				}
			}
		}
		// Every event is reported as handled.
		return true;
	}

}
