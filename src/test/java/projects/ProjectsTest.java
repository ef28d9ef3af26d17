/*
 * Drives the save, load and delete project dialogs from the options menu of the playground and
 * composer screens. It then checks the static EngineData kit and hit stack, and the project list
 * in myXmlData. Menu choices are made by handing onOptionsItemSelected a RoboMenu item that
 * carries only the id. The dialog is fetched from the fragment tagged "dialog", so every helper
 * relies on the screens showing their dialogs under that tag. A load asks for confirmation in a
 * separate alert, which is answered through ShadowAlertDialog's latest dialog.
 */
package projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.AppRun;
import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.composer.ComposerActivity;
import nz.co.ma.drum_r.composer.ComposerLoop;
import nz.co.ma.drum_r.drums.Drum;
import xml.XmlHelper;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest extends AppRun {

	/**
	 * Opens the dialog behind a menu item; if no fragment is tagged "dialog" afterwards, the
	 * getDialog call throws NullPointerException.
	 */
	private Dialog menu(MainClass main, int id) {
		main.onOptionsItemSelected(new RoboMenu(main).add(0, id, 0, ""));
		// Fragment transactions commit later on the main thread, so the lookup has to come after
		// idle().
		idle();
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/**
	 * Confirms with the positive button; the cast throws ClassCastException for a dialog that is
	 * not an AlertDialog.
	 */
	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Saves the current kit and song under name; an empty name would leave the dialog open with
	 * its warning instead.
	 */
	private void save(MainClass main, String name) {
		Dialog d = menu(main, R.id.save);
		((EditText) d.findViewById(R.id.projectName)).setText(name);
		ok(d);
	}

	/**
	 * Collects the drum names of the current kit, so a drum such as "HIHAT" or "KICK" can be
	 * checked for by name.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Drum d : EngineData.currentDrumkit.drums)
			names.add(d.name);
		return names;
	}

	private static ListView rows(Dialog load) {
		ListView list = (ListView) load.findViewById(R.id.projectList);
		// A ListView creates no child rows until it is measured and laid out, so without these
		// calls getChildAt returns null; 2000 px of height fits the three rows these tests read.
		list.measure(0, 0);
		list.layout(0, 0, 320, 2000);
		return list;
	}

	/**
	 * i is a child index among laid-out rows, which equals the adapter position only because a
	 * freshly laid-out list starts at position 0.
	 */
	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void saveKeepsTheKitHitsTimeAndTempoUnderTheName() {
		MainClass main = playground();
		// Confirming while the name is still empty must keep the dialog showing and make its
		// warning visible.
		Dialog d = menu(main, R.id.save);
		ok(d);
		assertEquals(View.VISIBLE, d.findViewById(R.id.warning).getVisibility());
		((EditText) d.findViewById(R.id.projectName)).setText("My song");
		ok(d);
		assertFalse(d.isShowing());

		// The project is read back through the myXmlData of the EngineData that restart() returns.
		EngineData second = restart();
		assertTrue(second.myXmlData.getProjectList().contains("My song"));
		org.w3c.dom.Node song = second.myXmlData.loadProject("My song");
		// The expected values are those of the song the playground starts with: 120 BPM, eight
		// hits with the last starting at 1850 ms, and 4000 ms in all.
		assertEquals(120, XmlHelper.getBPM(song));
		// Clearing first means the eight hits counted can only come from the saved song.
		EngineData.myHitStack.clear();
		EngineData.myHitStack.loadHits(song);
		assertEquals(8, EngineData.myHitStack.hits.size());
		assertEquals(1850, EngineData.myHitStack.hits.get(7).startTime);
		assertEquals(4000, EngineData.myHitStack.getTotalTime(), 0);
	}

	@Test
	public void loadListsTheDemoTheDefaultsAndTheSavedProjects() {
		MainClass main = playground();
		// Removing the drum at index 2 leaves the two-drum kit that is saved as "Two drums".
		EngineData.currentDrumkit.removeDrum(2);
		save(main, "Two drums");

		// Rows 0 and 1 are the presets, and the saved project follows them.
		ListView list = rows(menu(main, R.id.load));
		assertEquals("Demo Song", row(list, 0));
		assertEquals("Default Settings", row(list, 1));
		assertEquals("Two drums", row(list, 2));

		// performItemClick takes the row view, its position and its id; the confirmation it raises
		// is accepted by ok().
		list.performItemClick(list.getChildAt(1), 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(7, EngineData.currentDrumkit.drums.size());
		assertEquals(0, EngineData.myHitStack.hits.size());

		// A new load dialog is opened for each choice.
		list = rows(menu(main, R.id.load));
		list.performItemClick(list.getChildAt(2), 2, 2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, EngineData.currentDrumkit.drums.size());
		assertFalse(names().contains("HIHAT"));

		list = rows(menu(main, R.id.load));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(names().contains("HIHAT"));
		assertEquals(8, EngineData.myHitStack.hits.size());
	}

	@Test
	public void aProjectLoadedInTheComposerShowsOnItsGrid() {
		// After Default Settings is loaded here, the composer grid's composeDrums must hold seven
		// entries, the same drum count Default Settings gives in the playground.
		ComposerActivity composer = composer();
		ListView list = rows(menu(composer, R.id.load));
		list.performItemClick(list.getChildAt(1), 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// The canvas and grid are reached by field name through reflection, so renaming
		// composeCanvas, myGrid or composeDrums breaks this only at run time.
		Object canvas = ReflectionHelpers.getStaticField(ComposerLoop.class, "composeCanvas");
		Object grid = ReflectionHelpers.getStaticField(canvas.getClass(), "myGrid");
		assertEquals(7, ((List<?>) ReflectionHelpers.getField(grid, "composeDrums")).size());
	}

	@Test
	public void aSavedProjectIsDeletedAndThePresetsAreNot() {
		MainClass main = playground();
		save(main, "Old");
		ListView list = rows(menu(main, R.id.load));

		// The delete buttons on the two presets raise a toast. Both texts are compared exactly,
		// and the second includes its trailing space.
		list.getChildAt(0).findViewById(R.id.delete_buttonmine).performClick();
		assertEquals("Sorry you cannot delete the Demo Song", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.delete_buttonmine).performClick();
		assertEquals("Sorry you cannot delete the Default Settings ", ShadowToast.getTextOfLatestToast());

		list.getChildAt(2).findViewById(R.id.delete_buttonmine).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// After confirmation only the two presets remain in the adapter.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(getData().myXmlData.getProjectList().contains("Old"));

		// The deletion must also survive a pause and a restart.
		pauseAndResume(main);
		assertFalse(restart().myXmlData.getProjectList().contains("Old"));
	}

	@Test
	public void theDefaultSettingsAreKeptWhenTheAppPauses() {
		MainClass main = playground();
		// Removing drum 0 and the KICK hits leaves two drums and six of the eight hits; pausing
		// must store that state so that restart() brings it back.
		EngineData.currentDrumkit.removeDrum(0);
		EngineData.myHitStack.removeHits("KICK");
		pauseAndResume(main);

		restart();
		assertEquals(2, EngineData.currentDrumkit.drums.size());
		assertFalse(names().contains("KICK"));
		assertEquals(6, EngineData.myHitStack.hits.size());
	}
}
