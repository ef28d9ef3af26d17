package threads;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;

/*
 * Thread that drives the render and update calls of a DrawLoop at a capped
 * frame rate.
 */
public class MainLoop extends Thread {

	// the frame speed
	private static final int MAX_FPS = 50;
	// no. frames we can skip if the game gets out of massive lag or loading
	// hiccups
	private static final int MAX_FRAME_SKIPS = 10;
	// length of a single frame
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;

	// we track how long a single frame takes
	private static long beginTime;
	/**
	 * These timing fields are static and shared by every MainLoop instance.
	 */
	private static long timeDiff;
	private static int sleepTime;
	private static int framesSkipped;

	// control variable for the main game loop
	private static volatile boolean running;

	private final SurfaceHolder surfaceHolder;


	private final DrawLoop myDrawLoop;

	// the canvas object we will use for the screen buffer
	private Canvas canvas;
	// set to true once the canvas has been locked
	private boolean locked;

    boolean displayFPS;

	public MainLoop(SurfaceHolder surfaceHolder, DrawLoop drawLoop) {
		this.surfaceHolder = surfaceHolder;
		this.myDrawLoop = drawLoop;
	}

	/**
	 * running is static, so this setter affects every instance: stopping one loop stops them all.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Renders and updates once per frame period, sleeping off spare time and
	 * running extra updates when behind.
	 */
	@Override
	public void run() {
		initTimingElements();

		while (running) {
			canvas = null;
			// locks the canvas to be written to
			try {
				// lockCanvas can return null. render ignores a null canvas, and the finally block
				// skips the unlock.
				canvas = this.surfaceHolder.lockCanvas();
				locked = true;
				synchronized (surfaceHolder) {

					// updates happen as fast as possible with the frame speed
					// cap set

					beginTime = System.currentTimeMillis();
					framesSkipped = 0; // this set skipped frames to zero
										// for each rendered frame

							myDrawLoop.render(canvas);

							myDrawLoop.update();

					timeDiff = System.currentTimeMillis() - beginTime;
					// FRAME_PERIOD is 1000 / 50 = 20 ms. A 7 ms frame sleeps 13 ms, and a 45 ms
					// frame gives -25.
					sleepTime = (int) (FRAME_PERIOD - timeDiff);

					// allow the loop to wait a little to maintain frame rate
					// if there is time, that is
					if (sleepTime > 0) {
						try {
							// This sleep holds both the locked canvas and the holder's monitor.
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}

					// if we are not keeping up, do a few more updates and play
					// catch up
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {

							myDrawLoop.update();
							sleepTime += FRAME_PERIOD;
							framesSkipped++;

					}

					// This counter is added to on every frame and is never reset in this class.
					framesSkippedPerStatCycle += framesSkipped;
					storeStats();

				}
				// the finally makes sure the canvas is handed back to the
				// surface holder
			} finally {
				try {
					if (canvas != null)
						surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException iae) {
					Log.d("MainLoop", "Error: " + iae.getMessage());
				}
			}
		}
	}

	// set up the timing elements we'll use in the stats and game loops
	private void initTimingElements() {

		// initialise timing elements for stat gathering
		fpsStore = new double[FPS_HISTORY_NR];
		// Java already fills a new double array with 0.0; this loop only restates that.
		for (int i = 0; i < FPS_HISTORY_NR; i++) {
			fpsStore[i] = 0.0;
		}

	}

	// number of FPS values kept in fpsStore
	private static final int FPS_HISTORY_NR = 10;
	private static long lastStatusStore = 0; // last time the status was stored
	private static long statusIntervalTimer = 0l; // the status time counter
	private static long totalFramesSkipped = 0l; // number of frames being
													// skipped
	private static long framesSkippedPerStatCycle = 0l; // number of frames
														// skipped in a store
														// cycle (1 sec)

	// number of rendered frames in an interval
	private static int frameCountPerStatCycle = 0;
	private static long totalFrameCount = 0l; // no. of frames since start
												// of the game
	private static double fpsStore[]; // the last FPS values
	private static double averageFps = 0.0; // the average FPS

	private static final DecimalFormat df = new DecimalFormat("0.##"); // 2
																		// dp

	private void storeStats() {
		frameCountPerStatCycle++;
		totalFrameCount++;

		// check the actual time
		statusIntervalTimer += (System.currentTimeMillis() - statusIntervalTimer);

		if (statusIntervalTimer >= lastStatusStore + STAT_INTERVAL) {
			// calculate the actual frames pers status check interval
			actualFps = frameCountPerStatCycle / (STAT_INTERVAL / 1000);

			// reset the counter
			frameCountPerStatCycle = 0;
			statusIntervalTimer = System.currentTimeMillis();
			lastStatusStore = statusIntervalTimer;
            // Published as text for DrawLoop.render to draw when displayFPS is set.
            DrawLoop.avgFps = Double.toString(actualFps);

		}
	}

	private static double actualFps; // fps calculated in the last interval
	private static final long STAT_INTERVAL = 1000; // interval of FPS

}
