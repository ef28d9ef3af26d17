/*
 * Draws the composer each frame by passing touches, updates and rendering to a ComposeCanvas built
 * from the current drum kit. The canvas is static, so all loops share the latest one, whether a
 * constructor or reMake made it.
 */
package nz.co.ma.drum_r.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import nz.co.ma.drum_r.EngineData;

import threads.DrawLoop;

public class ComposerLoop extends DrawLoop {
	static ComposeCanvas composeCanvas;

	public ComposerLoop(Context context, EngineData myEngineData) {
		super(context);
		composeCanvas = new ComposeCanvas(EngineData.currentDrumkit, context, myEngineData);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		composeCanvas.touched(event);
		return true;
	}

	@Override
	public void update() {
		super.update();

		if (composeCanvas != null) {
			composeCanvas.update();
		}

	}

	@Override
	public void render(Canvas canvas) {

		if (canvas != null) {

			canvas.drawColor(Color.rgb(255, 255, 255));

			// This is the inherited field, not the constructor's parameter; until it is set, only
			// the white background is drawn.
			if (myEngineData != null) {

				composeCanvas.drawVisuals(EngineData.currentDrumkit, canvas, myEngineData);
			}
		}
	}

	public void reMake(Context context, EngineData myEngineData) {
		composeCanvas = new ComposeCanvas(EngineData.currentDrumkit, context, myEngineData);
	}

}
