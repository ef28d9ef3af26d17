/*
 * Exercises the composer grid by sending synthetic touches to ComposerLoop and reading the results
 * back from the shared EngineData hit stack, playback and kit. Every touch sequence is wrapped in
 * frame() calls, because the loop's render pass places the buttons that a later tap hits. Expected
 * times follow from the geometry in the class comment. A pencil tap at x gives a start of x less
 * the 100 px header and less half of a 40 px hit, at 1 ms a pixel.
 */
package nz.co.ma.drum_r.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.composer.controls.NumberPicker;
import nz.co.ma.drum_r.drums.EditDrum;
import nz.co.ma.drum_r.drums.NewDrum;
import nz.co.ma.drum_r.user.NotProDialog;
import sound.Hit;
import sound.quantize.QuantizeDialog;

/**
 * The demo song on the grid: 120 BPM at 1 ms a pixel, a 100 px header column, a 50 px top band,
 * rows of 120 px (KICK from y 50, SNARE from 170, HIHAT from 290), hits 40 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposerTest extends AppRun {

	/**
	 * Set by open(), and every helper reads the grid from this activity, so open() must run before
	 * them.
	 */
	private ComposerActivity composer;

	/**
	 * Looked up each time rather than kept, so after a pause and resume it returns the loop now
	 * shown.
	 */
	private ComposerLoop grid() {
		return (ComposerLoop) ((ViewGroup) composer.findViewById(R.id.relative)).getChildAt(0);
	}

	/** A frame, as the surface's loop draws it: it places the buttons beside a selected hit. */
	private void frame() {
		// Only what render does to the loop matters; the bitmap is thrown away.
		grid().render(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Down and up share one timestamp, so the touch has no held time. The frame before places the
	 * buttons the tap may land on, and the frame after lets the next tap see the new state.
	 */
	private void tap(float x, float y) {
		frame();
		long t = android.os.SystemClock.uptimeMillis();
		touch(grid(), t, MotionEvent.ACTION_DOWN, x, y);
		touch(grid(), t, MotionEvent.ACTION_UP, x, y);
		idle();
		frame();
	}

	/**
	 * One move straight to the target, so the grid sees a single jump rather than a path.
	 */
	private void drag(float x, float y, float toX, float toY) {
		frame();
		long t = android.os.SystemClock.uptimeMillis();
		touch(grid(), t, MotionEvent.ACTION_DOWN, x, y);
		touch(grid(), t, MotionEvent.ACTION_MOVE, toX, toY);
		touch(grid(), t, MotionEvent.ACTION_UP, toX, toY);
		idle();
		frame();
	}

	/**
	 * Start times of the named drum's hits in stack order, so get(0) is the first such hit in the
	 * list, not necessarily the earliest.
	 */
	private List<Long> times(String drum) {
		List<Long> times = new ArrayList<Long>();
		for (Hit hit : EngineData.myHitStack.hits)
			if (hit.drumName.contentEquals(drum))
				times.add(hit.startTime);
		return times;
	}

	/**
	 * Every dialog in these tests is shown under the tag "dialog", and the cast expects a
	 * DialogFragment there.
	 */
	private DialogFragment dialog() {
		idle();
		return (DialogFragment) composer.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private void open() {
		composer = composer();
		frame();
	}

	@Test
	public void thePencilDrawsHitsUpToTheFreeLimit() {
		open();
		// the header shows each drum's icon at 30% of its width
		assertEquals(30, ((Bitmap) ReflectionHelpers.getField(ComposeCanvas.myGrid.composeDrums.get(0), "drumImage")).getWidth());
		// the user comes back to the grid: the loop shown is the one that gets the data
		pauseAndResume(composer);
		assertSame(grid(), ComposerFragment.myComposerLoop);
		composer.findViewById(R.id.pnclBtn).performClick();
		assertEquals(composer.getString(R.string.draw_mode_enabled), ShadowToast.getTextOfLatestToast());
		// x 150 is 50 ms past the header and a hit is 40 px wide, so the drawn snare starts at 50
		// − 20 = 30 ms; y 230 falls in the SNARE row (170 to 290).
		tap(150, 230);
		assertTrue(times("SNARE").contains(30L));

		// zoomed out to 100 ms a pixel, x 300 is 18 s in
		EngineData.myPlayback.BPM = 10;
		// Together these give the 100 ms a pixel above: (300 − 100 − 20) × 100 = 18 000 ms.
		EngineData.myPlayback.setBarLength(60);
		int before = EngineData.myHitStack.hits.size();
		tap(300, 230);
		// Over the free limit nothing is added, and the pro offer opens instead.
		assertEquals(before, EngineData.myHitStack.hits.size());
		assertTrue(dialog() instanceof NotProDialog);
	}

	@Test
	public void aComposerTheSystemEndedComesBackWithOneGridAndItsBar() {
		ActivityController<ComposerActivity> first = Robolectric.buildActivity(ComposerActivity.class).setup();
		Bundle saved = new Bundle();
		// The first activity saves its state and is torn down, and a fresh one is built from that
		// Bundle. fragment_content must then hold exactly two children, one grid and its bar, and
		// not a restored copy added to a new one.
		first.pause().saveInstanceState(saved).stop().destroy();
		ActivityController<ComposerActivity> again = Robolectric.buildActivity(ComposerActivity.class).setup(saved);
		idle();
		assertEquals(2, ((ViewGroup) again.get().findViewById(R.id.fragment_content)).getChildCount());
		again.pause().stop().destroy();
	}

	@Test
	public void aHitDragsInTimeSnapsToTheGridAndMovesRow() {
		open();
		// The demo kick starts at 100 ms, so its body spans x 200 to 240; grabbing it at 220 and
		// moving 30 px right gives 130 ms.
		drag(220, 110, 250, 110);
		assertEquals(130L, (long) times("KICK").get(0));

		composer.findViewById(R.id.snpBtn).performClick();
		assertEquals(composer.getString(R.string.snap_grid_on), ShadowToast.getTextOfLatestToast());
		// With snap on, 130 + 5 = 135 ms lands on the 125 ms line.
		drag(250, 110, 255, 110);
		assertEquals(125L, (long) times("KICK").get(0));

		// y 230 is in the SNARE row, so the kick changes drum but keeps its 125 ms start, and the
		// KICK count drops by one.
		drag(245, 110, 245, 230);
		assertEquals(1, times("KICK").size());
		assertTrue(times("SNARE").contains(125L));
	}

	@Test
	public void theMarqueeSelectsSeveralHitsThatMoveTogether() {
		open();
		composer.findViewById(R.id.pnclBtn).performClick();
		// The pencil draws a kick at 200 − 120 = 80 ms and a snare at 250 − 120 = 130 ms.
		tap(200, 110);
		tap(250, 230);
		composer.findViewById(R.id.marqueeBtn).performClick();
		long t = android.os.SystemClock.uptimeMillis();
		// The rectangle from (150, 60) to (295, 280) spans the KICK and SNARE rows from 50 to 195
		// ms, and three hits inside it end up selected.
		touch(grid(), t, MotionEvent.ACTION_DOWN, 150, 60);
		touch(grid(), t, MotionEvent.ACTION_MOVE, 295, 280);
		touch(grid(), t, MotionEvent.ACTION_UP, 295, 280);
		frame();
		assertEquals(3, EngineData.myHitStack.getSelectedHits());
		// Dragging one selected hit 30 px moves the others with it: the kick goes from 80 to 110
		// ms and the snare from 130 to 160 ms.
		drag(200, 110, 230, 110);
		assertTrue(times("KICK").contains(110L));
		assertTrue(times("SNARE").contains(160L));

		// a row down, held there over two moves: the kicks and the snare each go one row down
		frame();
		t = android.os.SystemClock.uptimeMillis();
		touch(grid(), t, MotionEvent.ACTION_DOWN, 230, 110);
		touch(grid(), t, MotionEvent.ACTION_MOVE, 230, 230);
		touch(grid(), t, MotionEvent.ACTION_MOVE, 230, 235);
		touch(grid(), t, MotionEvent.ACTION_UP, 230, 235);
		idle();
		assertTrue(times("SNARE").contains(110L));
		assertTrue(times("HIHAT").contains(160L));
	}

	@Test
	public void theCrossDeletesAndTheCogEditsTheSelectedHit() {
		open();
		// x 220 is on the 100 ms kick, which a tap selects rather than moves.
		tap(220, 110);
		Hit kick = EngineData.myHitStack.hits.get(0);
		assertTrue(kick.selected);

		// (257, 95) falls on the cog that frame() placed beside the selected kick.
		tap(257, 95);
		DialogFragment settings = dialog();
		assertTrue(settings instanceof ComposeEditHitSettings);
		((SeekBar) settings.getDialog().findViewById(R.id.volume_seek)).setProgress(40);
		((SeekBar) settings.getDialog().findViewById(R.id.pitch_seek)).setProgress(25);
		((AlertDialog) settings.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The readings come from the same Hit object held before the dialog opened, so the dialog
		// edits the hit in place.
		assertEquals(0.4f, kick.volume, 0.001);
		assertEquals(1.1f, kick.pitch, 0.001);

		tap(220, 110);
		// The cross is the other button beside the hit, at y 65; it removes this object and leaves
		// one kick.
		tap(257, 65);
		assertFalse(EngineData.myHitStack.hits.contains(kick));
		assertEquals(1, times("KICK").size());
	}

	@Test
	public void theHeaderEditsItsDrumAndTheAddRowAddsOneToTheGrid() {
		open();
		// x 50 is inside the 100 px header, and y 230 is the SNARE row, drum index 1, so that
		// drum's edit dialog opens.
		tap(50, 230);
		assertTrue(dialog() instanceof EditDrum);
		assertEquals(1, EngineData.currentDrumkit.selectedDrum);
		dialog().dismiss();
		idle();

		// y 450 is below the HIHAT row, which ends at 410; the add row lies there.
		tap(50, 450);
		DialogFragment add = dialog();
		assertTrue(add instanceof NewDrum);
		((android.widget.EditText) add.getDialog().findViewById(R.id.edt_name)).setText("TOM");
		((AlertDialog) add.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, EngineData.currentDrumkit.drums.size());
		// The kit and the grid's own drum list both grow, so the grid takes the new drum without
		// being reopened.
		assertEquals(4, ComposerLoop.composeCanvas.myGrid.composeDrums.size());
	}

	@Test
	public void oneFingerPansAndTwoZoomTimeAndRows() {
		open();
		// One finger moving 50 px left and 100 px up pans 50 ms along in time, at 1 ms a pixel,
		// and moves the rows 100 px up.
		drag(300, 400, 250, 300);
		assertEquals(50, EngineData.myHitStack.getElapsedTime());
		assertEquals(-100, ComposeCanvas.myGrid.mylayout.getUserYpos(), 0.01);

		// Pointer 1 goes down, with its index packed into the action's pointer-index bits.
		int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		long t = android.os.SystemClock.uptimeMillis();
		touch(grid(), t, MotionEvent.ACTION_DOWN, 120, 100);
		touch(grid(), t, pointer2Down, 120, 100, 300, 240);
		// The horizontal spread grows from 300 − 120 = 180 to 319 − 10 = 309 px, so the 500 ms bar
		// is expected to stretch by 309/180. The vertical spread doubles from 140 to 280 px, and
		// the row height is expected to end at maxDrumHeight.
		touch(grid(), t, MotionEvent.ACTION_MOVE, 10, 20, 319, 300);
		touch(grid(), t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 319, 300);
		touch(grid(), t, MotionEvent.ACTION_UP, 10, 20);
		idle();
		assertEquals(500 * 309 / 180.0, EngineData.myPlayback.getBarLength(), 0.5);
		assertEquals(2, EngineData.myPlayback.subdivs);
		assertEquals(2, ((Spinner) composer.findViewById(R.id.timmingSp)).getSelectedItemPosition());
		assertEquals(getData().statics.maxDrumHeight, ComposeCanvas.myGrid.drumRowHeight, 0.01);
	}

	@Test
	public void theTimingSpinnerSetsTheSubdivision() {
		open();
		((Spinner) composer.findViewById(R.id.timmingSp)).setSelection(3);
		idle();
		assertEquals(3, EngineData.myPlayback.subdivs);
		assertEquals(16, EngineData.myPlayback.getSubDivs(), 0);
	}

	@Test
	public void theTempoDialogKeepsTheHitsInTheirPlaceInTheBar() {
		open();
		composer.findViewById(R.id.bpnBtn).performClick();
		DialogFragment picker = dialog();
		assertTrue(picker instanceof NumberPicker);
		android.widget.EditText bpm = (android.widget.EditText) picker.getDialog().findViewById(R.id.BPM);
		assertEquals("120", bpm.getText().toString());
		picker.getDialog().findViewById(R.id.minus).performClick();
		assertEquals("119", bpm.getText().toString());
		bpm.setText("60");
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(60, EngineData.myPlayback.BPM);
		// Halving the tempo doubles the bar, so the kick at 100 ms moves to 200 ms and keeps its
		// place in the bar.
		assertEquals(200L, (long) times("KICK").get(0));
		assertEquals("60", ((Button) composer.findViewById(R.id.bpnBtn)).getText().toString());

		// an emptied field counts as the tempo as it is
		composer.findViewById(R.id.bpnBtn).performClick();
		picker = dialog();
		bpm = (android.widget.EditText) picker.getDialog().findViewById(R.id.BPM);
		bpm.setText("");
		// Plus on an empty field counts from the current 60, giving 61.
		picker.getDialog().findViewById(R.id.plus).performClick();
		assertEquals("61", bpm.getText().toString());
		bpm.setText("");
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(60, EngineData.myPlayback.BPM);
	}

	@Test
	public void thePlayButtonPlaysAndPauses() throws InterruptedException {
		open();
		composer.findViewById(R.id.plyBtn).performClick();
		// Playback may begin after the click returns, so this waits for up to 500 × 10 ms before
		// asserting.
		for (int i = 0; i < 500 && !EngineData.myHitStack.getPlaying(); i++)
			Thread.sleep(10);
		idle();
		assertTrue(EngineData.myHitStack.getPlaying());
		// The icon shows what the next click does: pause while playing, play when stopped.
		assertEquals(R.drawable.ic_action_pause, shadowOf(((ImageButton) composer.findViewById(R.id.plyBtn)).getDrawable()).getCreatedFromResId());
		composer.findViewById(R.id.plyBtn).performClick();
		assertFalse(EngineData.myHitStack.getPlaying());
		assertEquals(R.drawable.ic_action_play, shadowOf(((ImageButton) composer.findViewById(R.id.plyBtn)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void quantizePreviewsSavesAndCancels() throws InterruptedException {
		// Must be set before open(), so the composer comes up with the question.
		EngineData.myHitStack.newRecording = true;
		open();
		// after a fresh recording the composer first asks
		AlertDialog ask = (AlertDialog) dialog().getDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DialogFragment quantize = dialog();
		assertTrue(quantize instanceof QuantizeDialog);

		// the kick at 100 ms, on a grid of 4 to the bar (125 ms), 20% either side of a line
		EngineData.myHitStack.hits.get(0).startTime = 110;
		quantize.dismiss();
		idle();
		composer.findViewById(R.id.qtzBtn).performClick();
		quantize = dialog();
		Dialog d = quantize.getDialog();
		((Spinner) d.findViewById(R.id.subdivisions)).setSelection(1);
		((SeekBar) d.findViewById(R.id.swingslider)).setProgress(20);
		// Preview applies the grid at once, pulling 110 onto 125, and starts playback.
		d.findViewById(R.id.preview).performClick();
		assertEquals(125L, EngineData.myHitStack.hits.get(0).startTime);
		for (int i = 0; i < 500 && !EngineData.myHitStack.getPlaying(); i++)
			Thread.sleep(10);
		assertTrue(EngineData.myHitStack.getPlaying());
		d.findViewById(R.id.preview).performClick();
		assertFalse(EngineData.myHitStack.getPlaying());

		((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(110L, EngineData.myHitStack.hits.get(0).startTime);

		// back after a preview undoes it too
		composer.findViewById(R.id.qtzBtn).performClick();
		d = dialog().getDialog();
		((Spinner) d.findViewById(R.id.subdivisions)).setSelection(1);
		d.findViewById(R.id.preview).performClick();
		d.cancel();
		idle();
		assertEquals(110L, EngineData.myHitStack.hits.get(0).startTime);

		composer.findViewById(R.id.qtzBtn).performClick();
		d = dialog().getDialog();
		((Spinner) d.findViewById(R.id.subdivisions)).setSelection(1);
		((SeekBar) d.findViewById(R.id.swingslider)).setProgress(20);
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(125L, EngineData.myHitStack.hits.get(0).startTime);
		assertFalse(EngineData.myHitStack.newRecording);
	}
}
