/*
 * A SurfaceView that runs a MainLoop thread while its surface exists; render draws only the FPS
 * text, and only when the thread's displayFPS flag is set. surfaceCreated starts a fresh thread
 * each time the surface appears, replacing the one made in the constructor before that one starts.
 * surfaceDestroyed stops the thread and waits for it.
 */
package threads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import nz.co.ma.drum_r.EngineData;

public class DrawLoop extends SurfaceView implements SurfaceHolder.Callback {

	// loop objects
	private static MainLoop thread;
	private static boolean surfaceCreated;
    /**
     * MainLoop writes this once per stat interval and render reads it. It shows "loading" until
     * the first interval ends.
     */
    public static String avgFps = "loading";
	public EngineData myEngineData;

	public DrawLoop(Context context) {
		super(context);

        getHolder().addCallback(this);
        thread = new MainLoop(getHolder(), this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setRunning(true);
        setFocusable(true);
	}


    public void update(){}

	public void render(Canvas canvas) {
		if (canvas != null) {
			Paint timeSigPaint = new Paint();
			timeSigPaint.setColor(Color.parseColor("#42CC21"));
            if (getThread().displayFPS) {
                canvas.drawText(avgFps, 50, 250, timeSigPaint);
            }

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

    /**
     * Sets the flag only on the current thread; a thread started later by surfaceCreated begins
     * with it false.
     */
    protected void turnonFPS(boolean On) {
        if (On) {
            getThread().displayFPS = true;
        } else {
            getThread().displayFPS = false;
        }
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        thread = new MainLoop(getHolder(), this);
        getThread().setRunning(true);
        getThread().start();
        getHolder().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
        surfaceCreated = false;
		getThread().setRunning(false);
		// Retries after an interrupt so this method returns only once the loop thread has stopped
		// using the surface.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public MainLoop getThread() {
		return thread;
	}

	public void setEngineData(EngineData engineData) {
		myEngineData = engineData;
	}

}
