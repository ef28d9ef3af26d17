/*
 * Sets up the composer screen. onCreate adds the composer fragment under the tag "composer" and
 * the controls fragment into one container in a single transaction, and switches the engine into
 * composer mode. When a fragment reports itself attached as "composer", the activity finds it by
 * that tag and gives it the engine data.
 */
package nz.co.ma.drum_r.composer;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import nz.co.ma.drum_r.MainClass;
import nz.co.ma.drum_r.StaticValues;
import nz.co.ma.drum_r.composer.controls.ComposerControls;
import nz.co.ma.drum_r.playground.PlaygroundFragment;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class ComposerActivity extends MainClass implements PlaygroundFragment.OnAttachedListener {

	private ComposerFragment myComposerFragment;

	private FragmentManager fragmentManager;

	private FragmentTransaction ft;

	@Override
	public void onAttached(final String fragName) {

		// Other names are ignored, and a null lookup, before the fragment is registered, skips the
		// hand-over.
		if (fragName.contentEquals("composer")) {
			myComposerFragment = (ComposerFragment) getSupportFragmentManager().findFragmentByTag(
					"composer");

			if (myComposerFragment != null) {
				myComposerFragment.setEngineData(getData());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		fragmentManager = getSupportFragmentManager();

		// The engine also reaches the fragment through its constructor, before the attach callback
		// hands it over again.
		myComposerFragment = new ComposerFragment(getData());

		ft = fragmentManager.beginTransaction();

		ft.add(R.id.fragment_content, myComposerFragment, "composer");

		// The toolbar reads the engine as it is created; its 48dp bar is the grid's bottom edge.
		ComposerControls controls = new ComposerControls();
		controls.setEngineData(getData());
		ft.add(R.id.fragment_content, controls);
		ComposeDrum.setBototmBarHeight(StaticValues.DPtoPixels(48));
		getData().setComposerActive();

		ft.commit();
	}

}
