/*
 * Covers recording on the playground: taps on drum centres through the PlaygroundLoop view, tempo
 * detection and snapping of a new take, recording over a playing song, and the end of a take that
 * runs past the free length. On a song with hits, record asks in an alert: the positive answer
 * starts a take without the old hits, and the negative one records over them while they play. On
 * an emptied song, recording starts at once. Takes are aged by moving myHitStack.startTime back
 * instead of waiting.
 */
package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.drums.Drum;
import nz.co.ma.drum_r.user.NotProDialog;
import nz.co.ma.drum_r.playground.PlaygroundLoop;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppRun {

	/**
	 * Sends a down and an up with the same timestamp at the drum's centre.
	 */
	private void tap(PlaygroundLoop stage, Drum drum) {
		long now = SystemClock.uptimeMillis();
		touch(stage, now, MotionEvent.ACTION_DOWN, (float) drum.centerPointx, (float) drum.centerPointy);
		touch(stage, now, MotionEvent.ACTION_UP, (float) drum.centerPointx, (float) drum.centerPointy);
	}

	@Test
	public void aTakeIsRecordedAndAlignedToTheGridOfItsTempo() {
		MainClass main = playground();
		// The drum surface is the first child of the relative layout.
		PlaygroundLoop stage = (PlaygroundLoop) ((ViewGroup) main.findViewById(R.id.relative)).getChildAt(0);
		Drum kick = EngineData.currentDrumkit.drums.get(0);

		tap(stage, kick); // the first touch loads what a tap runs through
		main.findViewById(R.id.record).performClick();
		// The positive answer drops the song's hits, so only the four taps are counted below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(EngineData.myHitStack.getRecording());
		// While recording, the record button carries an animation.
		assertNotNull(main.findViewById(R.id.record).getAnimation());
		// taps 160 ms after each beat of 120 BPM, with the timing at its first entry, "2"
		EngineData.myPlayback.subdivs = 0;
		long start = EngineData.myHitStack.startTime;
		// Beats at 120 BPM are 500 ms apart, so t is 660, 1160, 1660 and 2160 ms after startTime,
		// four taps in all; sleep() clamps a late moment to zero.
		for (long t = 660; t <= 2160; t += 500) {
			sleep(start + t - System.currentTimeMillis());
			tap(stage, kick);
		}
		main.findViewById(R.id.record).performClick();
		assertFalse(EngineData.myHitStack.getRecording());
		assertTrue(EngineData.myHitStack.newRecording);
		assertEquals(4, EngineData.myHitStack.hits.size());
		Playback found = EngineData.myPlayback;
		assertEquals(120, found.BPM, 3);
		// grid is the snap spacing in ms, and each hit must lie within 30 ms of a multiple of it.
		// With a grid of 250, a hit at 1010 gives off 10 and passes, while one at 1130 gives
		// min(130, 120) = 120 and fails.
		double grid = found.getBarLength() / found.getSubDivs() * found.getMilliPerPix();
		for (Hit hit : EngineData.myHitStack.hits) {
			double off = hit.startTime % grid;
			assertEquals("hit at " + hit.startTime + " on a grid of " + grid, 0, Math.min(off, grid - off), 30);
		}
	}

	@Test
	public void overlapRecordsOverTheHitsWhileTheyPlay() throws InterruptedException {
		MainClass main = playground();
		main.findViewById(R.id.record).performClick();
		// The negative answer keeps the eight hits and starts them playing, which the loop waits
		// up to 500 × 10 ms for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(EngineData.myHitStack.getRecording());
		assertEquals(8, EngineData.myHitStack.hits.size());
		for (int i = 0; i < 500 && !EngineData.myHitStack.getPlaying(); i++)
			Thread.sleep(10);
		assertTrue(EngineData.myHitStack.getPlaying());
	}

	@Test
	public void aTakeOverTheFreeLengthEndsAndOffersProWhileTheScreenIsThere() {
		MainClass main = playground();
		EngineData.myHitStack.clear();
		overrun(main);
		advance(3000);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NotProDialog);

		// the user leaves before the offer
		endActivities();
		// The second take ends along with its screen, and the later advance has no assertion, so
		// the check passes as long as the delayed offer does not throw once no screen is left.
		overrun(playground());
		endActivities();
		advance(3000);
	}

	/**
	 * Expects record to start at once, so callers clear the hits first and no alert is answered.
	 */
	private void overrun(MainClass main) {
		main.findViewById(R.id.record).performClick();
		idle();
		// 17 s into the take
		EngineData.myHitStack.startTime -= 17000;
		// Only getTotalTime runs after the 17 s shift, so that call is where the overrun ends the
		// take and raises the toast.
		EngineData.myHitStack.getTotalTime();
		assertFalse(EngineData.myHitStack.getRecording());
		assertEquals(main.getString(R.string.finish_recording), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Thread.sleep throws IllegalArgumentException for a negative time, hence the clamp for a
	 * moment already past; the checked InterruptedException is rethrown unchecked.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(Math.max(0, millis));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
