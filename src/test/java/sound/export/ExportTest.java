/*
 * Tests exporting the playground song as a 16-bit, mono, 44100 Hz WAV file in the public Music
 * folder. It also covers the error when the file cannot be written, the refusal when the song has
 * no hits, and sharing through a chooser, with the file deleted when the activities end. Mixing
 * and writing finish in the background, so results are polled with waitFor until the toast or the
 * started activity shows up.
 */
package sound.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends AppRun {

	/**
	 * Opens the export or share dialog, enters name and presses OK. It returns the dialog so a
	 * caller can check its warning or press again, and it does not wait for the result.
	 */
	private Dialog export(MainClass main, int item, String name) {
		main.onOptionsItemSelected(new RoboMenu(main).add(0, item, 0, ""));
		idle();
		Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((EditText) d.findViewById(R.id.projectName)).setText(name);
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return d;
	}

	private static File music(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name + ".wav");
	}

	/** Waits for the background mix and write, running what it posts to the UI thread. */
	private static void waitFor(Runnable check) throws InterruptedException {
		for (int i = 0; ; i++) {
			idle();
			try {
				check.run();
				return;
			} catch (AssertionError e) {
				// Rethrows the last failure after 501 tries, about five seconds of 10 ms sleeps;
				// any exception other than AssertionError escapes at once.
				if (i == 500)
					throw e;
			}
			Thread.sleep(10);
		}
	}

	@Test
	public void exportWritesTheMixedSongAsAWavFile() throws Exception {
		MainClass main = playground();
		EngineData.myHitStack.hits.get(0).startTime = 0;
		// The empty name keeps the dialog open with its warning, and the second press with "beat"
		// starts the export.
		Dialog d = export(main, R.id.export, "");
		assertEquals(View.VISIBLE, d.findViewById(R.id.warning).getVisibility());
		((EditText) d.findViewById(R.id.projectName)).setText("beat");
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Runnable() {
			public void run() {
				assertEquals("Successfully saved file: beat.wav", ShadowToast.getTextOfLatestToast());
			}
		});

		DataInputStream in = new DataInputStream(new FileInputStream(music("beat")));
		byte[] header = new byte[44];
		in.readFully(header);
		// The header is read at fixed offsets: channels at 22, the little-endian sample rate at 24
		// (three bytes are enough for 44100), bits per sample at 34, and the data size at 40.
		assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
		assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
		assertEquals(1, header[22]); // mono
		assertEquals(44100, (header[24] & 0xff) | (header[25] & 0xff) << 8 | (header[26] & 0xff) << 16);
		assertEquals(16, header[34]);
		int dataSize = (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (header[43] & 0xff) << 24;
		// Sizes are in bytes, two per sample; the bound below allows the song's whole seconds plus
		// one, for example 5 × 44100 = 220500 samples for a 4000 ms song.
		assertEquals(music("beat").length() - 44, dataSize);
		// the song and its tail, with a buffer's room at most
		assertTrue(dataSize / 2 < (EngineData.myHitStack.getTotalTime() / 1000 + 1) * 44100);
		// the kick moved to 0 ms sounds from sample 101 on
		in.skipBytes(2 * 110);
		// After the 110 skipped samples, samples 110 to 509 are read, and the kick must peak above
		// 1000 among them.
		int loud = 0;
		// Each sample is a masked low byte plus a high byte shifted up, and the short cast
		// restores the sign before abs.
		for (int i = 0; i < 400; i++)
			loud = Math.max(loud, Math.abs((short) ((in.read() & 0xff) | in.read() << 8)));
		in.close();
		assertTrue(loud > 1000);
	}

	@Test
	public void aFileThatCannotBeWrittenIsReportedAndEndsTheProgress() throws Exception {
		MainClass main = playground();
		// A directory at the target path makes the file impossible to open for writing.
		music("taken").mkdirs();
		export(main, R.id.export, "taken");
		waitFor(new Runnable() {
			public void run() {
				// String.valueOf turns a missing toast into "null", so polling before any toast
				// fails an assertion that waitFor retries, rather than throwing
				// NullPointerException.
				assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error occurred while saving file"));
			}
		});
		// The progress dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSongWithNoHitsIsNotExported() {
		MainClass main = playground();
		EngineData.myHitStack.clear();
		// With no hits, the choice is refused at once with a toast and no dialog fragment; this is
		// checked without idling.
		main.onOptionsItemSelected(new RoboMenu(main).add(0, R.id.export, 0, ""));
		assertEquals(main.getString(R.string.no_song_export), ShadowToast.getTextOfLatestToast());
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void shareSendsTheFileAndItIsDeletedWhenTheAppCloses() throws Exception {
		final MainClass main = playground();
		export(main, R.id.share_song, "jam");
		final ShadowActivity shadow = shadowOf(main);
		waitFor(new Runnable() {
			public void run() {
				// peek leaves the started activity queued for the get below.
				assertNotNull(shadow.peekNextStartedActivityForResult());
			}
		});
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		// The chooser is started for result with request code 1235, and it wraps an ACTION_SEND
		// whose stream is the exported file's URI.
		assertEquals(1235, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(music("jam")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(music("jam").exists());
		// The file is listed in savedFiles, and ending the activities deletes it.
		assertTrue(EngineData.myHitStack.savedFiles.contains(music("jam")));

		endActivities();
		assertFalse(music("jam").exists());
	}
}
