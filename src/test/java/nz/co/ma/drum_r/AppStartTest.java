/*
 * Drives the app from launch through its two tiles, using the start(), playground(), composer()
 * and getData() helpers it inherits from AppRun. Every test reads the shared EngineData state and
 * the views once the screen is up. Each one therefore expects the demo song a first run loads:
 * three drums with KICK first, and eight hits.
 */
package nz.co.ma.drum_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.composer.ComposerActivity;
import nz.co.ma.drum_r.composer.ComposerFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppRun {

	@Test
	public void startsToTheStartScreen() {
		MainClass main = start();
		// The tile's label is the first child of the tile's second child, so a change to the order
		// in the tile's layout breaks this lookup.
		assertEquals("Playground", ((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.playground)).getChildAt(1)).getChildAt(0)).getText().toString());
		assertNotNull(main.findViewById(R.id.compose));
		// the first run loads the demo song
		assertEquals(3, EngineData.currentDrumkit.drums.size());
		assertEquals("KICK", EngineData.currentDrumkit.drums.get(0).getName());
		assertEquals(8, EngineData.myHitStack.hits.size());
	}

	@Test
	public void playgroundTileShowsTheKitItsControlsAndTheAd() {
		MainClass main = playground();
		assertTrue(getData().getPlaygroundActive());
		assertNotNull(main.findViewById(R.id.playpause));
		// the demo song's 4 s show at once
		assertEquals("0:00:00/0:04:00", ((TextView) main.findViewById(R.id.time)).getText().toString());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("selectedDrum"));
		ViewGroup stage = (ViewGroup) main.findViewById(R.id.relative);
		// The stage's first child is the drawing loop and its second holds the advertising text.
		assertTrue(stage.getChildAt(0) instanceof nz.co.ma.drum_r.playground.PlaygroundLoop);
		assertEquals("ADVERTISING SPACE", textOf(stage.getChildAt(1)));
	}

	@Test
	public void composeTileStartsTheComposer() {
		MainClass main = start();
		main.findViewById(R.id.compose).performClick();
		// Under Robolectric the click only records the intent, so the composer is then built by
		// composer() and checked for its tagged fragment.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), next.getComponent().getClassName());
		ComposerActivity composer = composer();
		assertTrue(composer.getSupportFragmentManager().findFragmentByTag("composer") instanceof ComposerFragment);
		assertTrue(getData().getComposerActive());
		assertNotNull(composer.findViewById(R.id.pnclBtn));
	}
}
