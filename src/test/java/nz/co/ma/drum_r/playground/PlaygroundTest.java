/*
 * Tests the playground stage by sending synthetic touches to PlaygroundLoop and checking the drums
 * in EngineData.currentDrumkit, the sound pool and the selected-drum bar. The stage starts locked,
 * and touches then play drums. Once the lock menu item flips it, one finger moves a drum or pans,
 * and two fingers resize a drum or turn the kit. Private state (the sound pool, the locked toast,
 * Tile's touch offset, the fragment's loop) is read through ReflectionHelpers, so renaming those
 * fields breaks these tests.
 */
package nz.co.ma.drum_r.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.drums.Drum;

import util.Tile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaygroundTest extends AppRun {

	/**
	 * Looked up fresh each time, so after a pause and resume it returns the loop now shown.
	 */
	private PlaygroundLoop stage(MainClass main) {
		return (PlaygroundLoop) ((ViewGroup) main.findViewById(R.id.relative)).getChildAt(0);
	}

	private ShadowSoundPool pool() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(EngineData.mySoundPlayer, "soundPool"));
	}

	private Drum drum(String name) {
		// The id from getDrumID is used directly as a list index, so ids and list positions must
		// match.
		return EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.getDrumID(name));
	}

	/**
	 * Builds the real menu first so the item exists with its icon, then selects it as the system
	 * would. It returns the item so its icon can be checked.
	 */
	private MenuItem menu(MainClass main, int id) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		main.onOptionsItemSelected(item);
		idle();
		return item;
	}

	private MainClass unlockedPlayground() {
		MainClass main = playground();
		menu(main, R.id.lock);
		return main;
	}

	@Test
	public void aTouchOnALockedDrumPlaysItAndHoldingEmptySpaceSaysLocked() {
		MainClass main = playground();
		// the user comes back to the stage: the fragment's loop is the one shown
		pauseAndResume(main);
		assertSame(stage(main), ReflectionHelpers.getStaticField(PlaygroundFragment.class, "myPlaygroundLoop"));
		Drum kick = drum("KICK");
		long now = SystemClock.uptimeMillis();
		// A DOWN at the kick's centre is enough to play it; no UP is sent.
		touch(stage(main), now, MotionEvent.ACTION_DOWN, (float) kick.centerPointx, (float) kick.centerPointy);
		assertTrue(pool().wasResourcePlayed(R.raw.bassdrum));
		assertTrue(kick.hit);

		// A device gives a text toast a view at this target SDK; Robolectric's doesn't.
		((Toast) ReflectionHelpers.getField(stage(main), "lockedToast")).setView(new View(main));
		// The down time is set 1000 ms back, so the 1 px move reads as a hold on empty space.
		touch(stage(main), now - 1000, MotionEvent.ACTION_DOWN, 280, 420);
		touch(stage(main), now - 1000, MotionEvent.ACTION_MOVE, 281, 420);
		assertEquals(main.getString(R.string.stage_locked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLockItemTogglesTheStageAndItsIcon() {
		MainClass main = playground();
		assertTrue(getData().getPlaygroundLocked());
		MenuItem lock = menu(main, R.id.lock);
		assertFalse(getData().getPlaygroundLocked());
		// The icon shows the current state: unlocked after the first toggle, locked after the
		// second.
		assertEquals(R.drawable.unlocked, shadowOf(lock.getIcon()).getCreatedFromResId());
		main.onOptionsItemSelected(lock);
		assertTrue(getData().getPlaygroundLocked());
		assertEquals(R.drawable.locked, shadowOf(lock.getIcon()).getCreatedFromResId());
	}

	@Test
	public void theUnlockedStageMovesResizesRotatesAndPans() {
		MainClass main = unlockedPlayground();
		PlaygroundLoop stage = stage(main);
		// a frame, as the surface's loop draws before any touch: it lays out the background tiles
		stage.render(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		Drum kick = drum("KICK"), snare = drum("SNARE");
		long t = SystemClock.uptimeMillis();
		float x = (float) kick.centerPointx, y = (float) kick.centerPointy;

		// move one drum, then a move into the hi-hat below is refused
		touch(stage, t, MotionEvent.ACTION_DOWN, x, y);
		// The drum follows the finger, so its centre moves by the same 10 px on each axis.
		touch(stage, t, MotionEvent.ACTION_MOVE, x - 10, y - 10);
		touch(stage, t, MotionEvent.ACTION_UP, x - 10, y - 10);
		assertEquals(x - 10, kick.centerPointx, 0.01);
		assertEquals(y - 10, kick.centerPointy, 0.01);
		x -= 10;
		y -= 10;
		touch(stage, t, MotionEvent.ACTION_DOWN, x, y);
		// 40 px down would push the kick into the hi-hat, so it stays where it is and its error
		// flag is set.
		touch(stage, t, MotionEvent.ACTION_MOVE, x, y + 40);
		touch(stage, t, MotionEvent.ACTION_UP, x, y + 40);
		assertEquals(y, kick.centerPointy, 0.01);
		assertTrue(kick.error);

		// pinch one drum from 80 px to 60 px apart: three quarters of its radius
		double radius = kick.radius;
		int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(stage, t, MotionEvent.ACTION_DOWN, x - 40, y);
		touch(stage, t, pointer2Down, x - 40, y, x + 40, y);
		// The spread goes from 80 to 60 px, and the (int) cast in the assertion shows that the new
		// radius is truncated.
		touch(stage, t, MotionEvent.ACTION_MOVE, x - 30, y, x + 30, y);
		touch(stage, t, MotionEvent.ACTION_UP, x - 30, y);
		assertEquals((int) (radius * 0.75), kick.radius, 0.01);

		// two fingers off the drums turn the kit a quarter turn
		double dx = snare.xpos - kick.xpos, dy = snare.ypos - kick.ypos;
		touch(stage, t, MotionEvent.ACTION_DOWN, 250, 400);
		touch(stage, t, pointer2Down, 250, 400, 290, 400);
		// The finger pair turns from horizontal to vertical, so the snare-to-kick offsets swap
		// axes, within 2 px.
		touch(stage, t, MotionEvent.ACTION_MOVE, 270, 380, 270, 420);
		touch(stage, t, MotionEvent.ACTION_UP, 270, 380);
		assertEquals(Math.abs(dy), Math.abs(snare.xpos - kick.xpos), 2);
		assertEquals(Math.abs(dx), Math.abs(snare.ypos - kick.ypos), 2);

		// one finger off the drums pans the kit and the dotted background
		double kickX = kick.xpos;
		int offset = (Integer) ReflectionHelpers.getStaticField(Tile.class, "touchOffSetX");
		// A 5 px move shifts the kick's xpos by 5 and changes Tile's static touch offset.
		touch(stage, t, MotionEvent.ACTION_DOWN, 300, 460);
		touch(stage, t, MotionEvent.ACTION_MOVE, 305, 460);
		assertEquals(kickX + 5, kick.xpos, 0.01);
		assertNotEquals(offset, (int) (Integer) ReflectionHelpers.getStaticField(Tile.class, "touchOffSetX"));
	}

	@Test
	public void aTouchOnAnUnlockedDrumSelectsItAndTheBarDeletesIt() {
		MainClass main = unlockedPlayground();
		Drum snare = drum("SNARE");
		touch(stage(main), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) snare.centerPointx, (float) snare.centerPointy);
		// The bar is the parent of the selected_drum label, so isShown() on it reflects whether
		// the bar shows.
		View bar = (View) main.findViewById(R.id.selected_drum).getParent();
		assertTrue(bar.isShown());
		// The bar names the drum that the touch selected.
		assertEquals("SNARE", ((TextView) main.findViewById(R.id.selected_drum)).getText().toString());

		deleteSelected(main);
		assertEquals(2, EngineData.currentDrumkit.drums.size());
		assertEquals(-1, names().indexOf("SNARE"));
		assertTrue(names().contains("KICK"));

		// with the kit emptied the bar hides, and a new drum brings it back
		deleteSelected(main);
		deleteSelected(main);
		assertFalse(bar.isShown());
		menu(main, R.id.newdrum);
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.edt_name)).setText("TOM");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Drum tom = drum("TOM");
		touch(stage(main), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) tom.centerPointx, (float) tom.centerPointy);
		assertTrue(bar.isShown());
		assertEquals("TOM", ((TextView) main.findViewById(R.id.selected_drum)).getText().toString());
	}

	/**
	 * Presses the bar's delete button and confirms the alert it opens with OK.
	 */
	private void deleteSelected(MainClass main) {
		main.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Names in kit order, for the indexOf and contains checks.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Drum d : EngineData.currentDrumkit.drums)
			names.add(d.name);
		return names;
	}
}
