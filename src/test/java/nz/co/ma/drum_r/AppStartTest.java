package nz.co.ma.drum_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nz.co.belrilix.android.newagedrumsBeta.R;
import nz.co.ma.drum_r.composer.ComposerActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsToTheStartScreenAndItsTiles() {
		ActivityController<MainClass> c = Robolectric.buildActivity(MainClass.class).setup();
		MainClass main = c.get();
		assertNotNull(main.findViewById(R.id.playground));
		assertEquals(3, EngineData.currentDrumkit.drums.size());

		main.findViewById(R.id.playground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PlaygroundFragment"));
		assertNotNull(main.findViewById(R.id.playpause));
		View relative = main.findViewById(R.id.relative);
		assertTrue(relative != null);

		c.pause().stop().destroy();
	}
}
