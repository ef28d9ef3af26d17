/*
 * Base class for the app tests. It resets the statics a new process would start with, starts the
 * launcher or the composer through Robolectric controllers it records, and tears every recorded
 * activity down after each test. Its helpers run the main looper, build multi-pointer touches,
 * find the first text in a view tree, and attach a second EngineData to the same base context for
 * a restart.
 */
package nz.co.ma.drum_r;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.composer.ComposerActivity;
import nz.co.ma.drum_r.composer.Layout;
import promotion.AppStoreHelper;

/**
 * Runs the app as a user does: the launcher, then a tile. Every activity started is ended after
 * the test, since the surfaces keep static state.
 */
public abstract class AppRun {

	/**
	 * Every controller started here, so endActivities can take each through pause, stop and
	 * destroy.
	 */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Each test has a new Application, as a new process would: statics that a process starts
	 * without are reset to match. The device has its external storage mounted.
	 */
	@Before
	public void newProcess() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test starts with the playground locked, whatever an earlier test toggled.
		ReflectionHelpers.setStaticField(EngineData.class, "playgroundLocked", true);
		ReflectionHelpers.setStaticField(Layout.class, "myEngineData", null);
		// The store choice is taken from AppStoreHelper's static field named china.
		AppStoreHelper.appstoreSelected = ReflectionHelpers.getStaticField(AppStoreHelper.class, "china");
	}

	protected EngineData getData() {
		return (EngineData) RuntimeEnvironment.getApplication();
	}

	/** A second start of the app: a new Application on the same external storage. */
	protected EngineData restart() {
		EngineData second = new EngineData();
		// Application.attach is not public, so it is called by reflection; sharing the base
		// context gives the new engine the same files.
		ReflectionHelpers.callInstanceMethod(Application.class, second, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, getData().getBaseContext()));
		second.onCreate();
		return second;
	}

	protected MainClass start() {
		// setup runs create, start and resume and makes the window visible, so the tiles can be
		// clicked.
		ActivityController<MainClass> c = Robolectric.buildActivity(MainClass.class).setup();
		running.add(c);
		return c.get();
	}

	protected MainClass playground() {
		MainClass main = start();
		main.findViewById(R.id.playground).performClick();
		// Runs the work the click posted to the main looper.
		idle();
		return main;
	}

	protected ComposerActivity composer() {
		ActivityController<ComposerActivity> c = Robolectric.buildActivity(ComposerActivity.class).setup();
		running.add(c);
		idle();
		return c.get();
	}

	/** The user leaves the app a moment and comes back. */
	protected void pauseAndResume(Activity activity) {
		// Only the controller holding this activity is cycled; an activity not started here is
		// left alone.
		for (ActivityController<? extends Activity> c : running)
			if (c.get() == activity)
				c.pause().resume();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one event with a pointer at each x,y pair. */
	protected static void touch(View stage, long downTime, int action, float... xy) {
		// An odd trailing value is ignored: touch(v, t, ACTION_DOWN, 10, 20) sends one pointer, id
		// 0, at 10,20.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 0.5f;
			coords[i].size = 0.5f;
		}
		// The event time is now and the down time is the caller's; with more than one pointer, the
		// caller puts the pointer index into the action.
		stage.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Lets time pass, running what falls due. */
	protected static void advance(long millis) {
		// The looper's clock moves on by millis, running every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The first text shown in a view tree. */
	protected static String textOf(View view) {
		// Depth first, in child order; a Button counts because it is a TextView, and the result is
		// null when no TextView is found.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = textOf(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		return null;
	}

	@After
	public void endActivities() {
		// the process ends: its playback thread with it
		if (EngineData.myHitStack != null)
			EngineData.myHitStack.pause();
		// Pausing MainClass saves the engine's XML, and destroying it deletes the hit stack's temp
		// files.
		for (ActivityController<? extends Activity> c : running)
			c.pause().stop().destroy();
		running.clear();
		// Runs the work the teardown posted.
		idle();
	}
}
