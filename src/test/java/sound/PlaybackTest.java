/*
 * Exercises playback on the playground: the play/pause and stop buttons and their icons, the
 * samples mixed into the output track, the time label, a seek-bar drag, the sliding bar's arrow,
 * and the length limit of a free recording. The PacedAudioTrack shadow makes each write block for
 * as long as its samples would play. Because of that, the feeder thread runs at device pace, and
 * getPlaying and getElapsedTime change over real time. Private state, such as the mixed track, is
 * read with ReflectionHelpers.
 */
package sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.user.NotProDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.PacedAudioTrack.class)
public class PlaybackTest extends AppRun {

	/** A device's streaming AudioTrack takes as long to write samples as they take to play. */
	@Implements(AudioTrack.class)
	public static class PacedAudioTrack extends ShadowAudioTrack {
		/**
		 * size counts shorts and is paced as mono at 44100 per second, so a write of 4410 samples
		 * blocks for 100 ms; the 1000L keeps the product in long. Returning size reports every
		 * sample as written.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) throws InterruptedException {
			Thread.sleep(size * 1000L / 44100);
			return size;
		}
	}

	/**
	 * Reads the resource id that the button's current drawable was created from, so icons are
	 * compared by resource.
	 */
	private static int icon(MainClass main, int id) {
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String time(MainClass main) {
		return ((TextView) main.findViewById(R.id.time)).getText().toString();
	}

	/** What the surface's loop does each few frames, until playback has started or ended. */
	private void tickUntilPlaying(boolean playing) throws InterruptedException {
		// Runs at most 1000 rounds of at least 10 ms each, about ten seconds, before the assertion
		// below fails.
		for (int i = 0; i < 1000 && EngineData.myHitStack.getPlaying() != playing; i++) {
			getData().playGroundUpdateThread();
			idle();
			Thread.sleep(10);
		}
		assertEquals(playing, EngineData.myHitStack.getPlaying());
	}

	/**
	 * Returns sample n of a raw WAV resource, taking the data to start right after a 44-byte
	 * header. For n = 1, the low byte is b[46], masked to stay unsigned, and the high byte b[47]
	 * carries the sign.
	 */
	private static short sample(MainClass main, int raw, int n) throws Exception {
		InputStream in = main.getResources().openRawResource(raw);
		byte[] b = new byte[44 + 2 * n + 2];
		int read = 0;
		// read may return fewer bytes than asked for, so it loops until the array is full.
		while (read < b.length)
			read += in.read(b, read, b.length - read);
		in.close();
		return (short) ((b[45 + 2 * n] << 8) | (b[44 + 2 * n] & 0xff));
	}

	@Test
	public void playMixesTheHitsAndPauseAndStopControlIt() throws Exception {
		MainClass main = playground();
		main.findViewById(R.id.playpause).performClick();
		assertEquals(R.drawable.pause, icon(main, R.id.playpause));
		tickUntilPlaying(true);

		// the first hit, the kick at 100 ms (sample 4410) and volume 0.9, is mixed at half level
		// from 100 samples on
		short[] track = ReflectionHelpers.getField(HitStack.myAudioExport, "mainTrack");
		// Checks every twentieth sample up to n = 181 within 2; for example, track[4530] must be
		// 0.45 times bassdrum sample 21.
		for (int n = 1; n < 200; n += 20)
			assertEquals(0.5 * 0.9 * sample(main, R.raw.bassdrum, n), track[4410 + 99 + n], 2);
		getData().playGroundUpdateThread();
		// The label must show under five seconds elapsed over the fixed total, and its text is the
		// failure message.
		assertTrue(time(main), time(main).matches("0:0[0-4]:\\d\\d/0:04:35"));

		main.findViewById(R.id.playpause).performClick();
		// Pausing clears getPlaying at once, without a tick.
		assertFalse(EngineData.myHitStack.getPlaying());
		assertEquals(R.drawable.play, icon(main, R.id.playpause));
		Thread.sleep(100); // the feeder finishes the buffer it was writing

		main.findViewById(R.id.stop).performClick();
		idle();
		// Stop rewinds to 0 ms and resets the label.
		assertEquals(0, EngineData.myHitStack.getElapsedTime());
		assertEquals("0:00:00/0:04:35", time(main));
	}

	@Test
	public void seekGoesOnFromThereToTheEnd() throws Exception {
		MainClass main = playground();
		main.findViewById(R.id.playpause).performClick();
		tickUntilPlaying(true);

		SeekBar prog = (SeekBar) main.findViewById(R.id.prog);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(prog).getOnSeekBarChangeListener();
		// The drag is replayed through the bar's own listener: a start, a user change to progress
		// 90, then a release.
		drag.onStartTrackingTouch(prog);
		Thread.sleep(100); // the feeder finishes the buffer it was writing as the drag begins
		drag.onProgressChanged(prog, 90, true);
		drag.onStopTrackingTouch(prog);
		// The exact value ties progress 90 to 3915 ms, so any change in how progress maps to time
		// changes it.
		assertEquals(3915, EngineData.myHitStack.getElapsedTime());

		main.findViewById(R.id.playpause).performClick();
		tickUntilPlaying(true);
		Thread.sleep(100);
		// Playing again continues from the seek point, not from 0, and then runs until playback
		// stops by itself, with the icon back to play.
		assertTrue(EngineData.myHitStack.getElapsedTime() >= 3915);
		tickUntilPlaying(false);
		assertEquals(R.drawable.play, icon(main, R.id.playpause));
	}

	@Test
	public void theArrowSlidesTheBarOutAndBack() {
		MainClass main = playground();
		// The icon alternates between out_arrow and arrow_in, and each is checked 2000 ms after
		// its click.
		main.findViewById(R.id.clear).performClick();
		advance(2000);
		assertEquals(R.drawable.out_arrow, icon(main, R.id.clear));
		main.findViewById(R.id.clear).performClick();
		advance(2000);
		assertEquals(R.drawable.arrow_in, icon(main, R.id.clear));
	}

	@Test
	public void aFreeRecordingStopsAtSixteenSeconds() {
		MainClass main = playground();
		EngineData.myHitStack.clear();
		main.findViewById(R.id.record).performClick();
		assertTrue(EngineData.myHitStack.getRecording());
		// as if the take had run for 16.5 s
		EngineData.myHitStack.startTime -= 16500;
		// This call sees a take longer than 16 s and ends it.
		getData().playGroundUpdateThread();
		idle();
		assertFalse(EngineData.myHitStack.getRecording());
		assertEquals(main.getString(R.string.finish_recording), ShadowToast.getTextOfLatestToast());
		// The NotProDialog comes later, within 3000 ms of clock, under the tag "dialog".
		advance(3000);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NotProDialog);
	}
}
