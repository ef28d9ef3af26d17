/*
 * Tests the drum edit and new drum dialogs from the playground, driving them through the
 * options-menu handler and the dialog buttons. Each test then checks the shared kit, the hit stack
 * and the sound player. A dialog is found under the fragment tag "dialog" after idle(), and OK is
 * pressed through the AlertDialog's positive button. The demo kit holds KICK at id 0 and SNARE at
 * id 1, and eight hits, two of them on the snare.
 */
package nz.co.ma.drum_r.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.SoundPool;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.user.NotProDialog;
import sound.Hit;

@RunWith(RobolectricTestRunner.class)
public class DrumDialogsTest extends AppRun {

	private Dialog dialog(MainClass main) {
		idle();
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	private void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private Dialog editSnare(MainClass main) {
		// Selecting the lock item first flips the stage out of its locked start; the settings
		// button then edits the drum chosen on the next line.
		main.onOptionsItemSelected(new RoboMenu(main).add(0, R.id.lock, 0, ""));
		EngineData.currentDrumkit.selectedDrum(EngineData.currentDrumkit.getDrumID("SNARE"));
		main.findViewById(R.id.settings).performClick();
		return dialog(main);
	}

	private Dialog newDrum(MainClass main) {
		main.onOptionsItemSelected(new RoboMenu(main).add(0, R.id.newdrum, 0, ""));
		return dialog(main);
	}

	@Test
	public void editSavesIntoTheKitAndRenamesItsHits() {
		MainClass main = playground();
		Dialog d = editSnare(main);
		EditText name = (EditText) d.findViewById(R.id.edt_name);
		assertEquals("SNARE", name.getText().toString());

		name.setText("");
		ok(d);
		// An empty name keeps the dialog open and shows the no_drum_name warning.
		assertEquals(View.VISIBLE, d.findViewById(R.id.no_drum_name).getVisibility());
		name.setText("KICK");
		ok(d);
		// A name already in the kit is refused as well, and the name_in_use text goes into the
		// same view.
		assertEquals(main.getString(R.string.name_in_use), ((TextView) d.findViewById(R.id.no_drum_name)).getText().toString());

		name.setText("CLAP");
		ok(d);
		assertFalse(d.isShowing());
		// The renamed drum keeps id 1, and both of the snare's hits now carry CLAP.
		assertEquals(1, EngineData.currentDrumkit.getDrumID("CLAP"));
		int renamed = 0;
		for (Hit hit : EngineData.myHitStack.hits) {
			assertFalse(hit.drumName.contentEquals("SNARE"));
			if (hit.drumName.contentEquals("CLAP"))
				renamed++;
		}
		assertEquals(2, renamed);
	}

	@Test
	public void editDeleteRemovesTheDrumAndItsHits() {
		MainClass main = playground();
		Dialog d = editSnare(main);
		d.findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// getDrumID gives 1000 for a name the kit no longer has.
		assertEquals(1000, EngineData.currentDrumkit.getDrumID("SNARE"));
		assertEquals(2, EngineData.currentDrumkit.drums.size());
		// Eight hits less the snare's two leaves six.
		assertEquals(6, EngineData.myHitStack.hits.size());
	}

	@Test
	public void newDrumIsPlacedInFreeSpaceWithItsSound() {
		MainClass main = playground();
		Dialog d = newDrum(main);
		ok(d);
		// OK with an empty name keeps the dialog open.
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.edt_name)).setText("TOM");
		ok(d);
		assertFalse(d.isShowing());
		assertEquals(4, EngineData.currentDrumkit.drums.size());
		Drum tom = EngineData.currentDrumkit.drums.get(3);
		assertEquals("TOM", tom.name);
		for (int i = 0; i < 3; i++) {
			Drum other = EngineData.currentDrumkit.drums.get(i);
			// No two drums overlap: the distance between any two centres is at least the sum of
			// their radii.
			assertTrue(Math.hypot(other.centerPointx - tom.centerPointx, other.centerPointy - tom.centerPointy) >= other.radius + tom.radius);
		}
		// findID is private, so it is called by reflection with the new drum's sound file, and the
		// result must be under 1000.
		assertTrue((Integer) ReflectionHelpers.callInstanceMethod(EngineData.mySoundPlayer, "findID",
				ReflectionHelpers.ClassParameter.from(String.class, tom.soundFile)) < 1000);
	}

	@Test
	public void previewPlaysTheChosenSound() {
		MainClass main = playground();
		Dialog d = newDrum(main);
		View preview = d.findViewById(R.id.previewBtn);
		// the kit's hihatclosed is loaded, and hihat is a sound of its own; a key press clicks with no touch
		((android.widget.Spinner) d.findViewById(R.id.sound_spinner)).setSelection(EngineData.myCurrentSettings.customLocations.indexOf("hihat"));
		preview.performClick();
		// ShadowSoundPool records what was played, so the check needs no audio output.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(EngineData.mySoundPlayer, "soundPool"));
		assertTrue(pool.wasResourcePlayed(R.raw.hihat));
	}

	@Test
	public void aCustomSoundIsProAndThereIsNoStoreToBuyIt() {
		MainClass main = playground();
		Dialog d = newDrum(main);
		d.findViewById(R.id.customsound).performClick();
		idle();
		Dialog notPro = ShadowAlertDialog.getLatestAlertDialog();
		// The offer opens as a NotProDialog under the usual tag, and pressing OK ends in the
		// no_pro toast.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof NotProDialog);
		ok(notPro);
		assertEquals(main.getString(R.string.no_pro), ShadowToast.getTextOfLatestToast());
	}
}
