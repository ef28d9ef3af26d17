/*
 * Shows a start screen whose two tiles either swap this activity's content for the playground or
 * launch the composer activity. The playground is three fragments added in one transaction, each
 * handed the shared EngineData, which is the Application object. onResume and onAttached hand the
 * engine to them again when the screen comes back or a fragment attaches. The activity is also the
 * engine's drum settings listener, opening the edit, new-drum and hit dialogs, and it handles the
 * options menu's save, load, lock and export. It saves the engine's XML on every pause and deletes
 * the hit stack's temp files on destroy.
 */
package nz.co.ma.drum_r;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import nz.co.ma.drum_r.composer.ComposeEditHitSettings;
import nz.co.ma.drum_r.composer.ComposerActivity;
import nz.co.ma.drum_r.composer.DrumSettingsChanged;
import nz.co.ma.drum_r.drums.EditDrum;
import nz.co.ma.drum_r.drums.NewDrum;
import nz.co.ma.drum_r.playground.ControlsPground;
import nz.co.ma.drum_r.playground.PlaygroundFragment;
import nz.co.ma.drum_r.playground.SelectedDrumFrag;
import nz.co.belrilix.android.newagedrumsBeta.R;

import projects.Load;
import projects.Save;

import sound.export.ExportDialog;

/**
 * The launcher: the start screen, whose tiles open the playground in this activity or the
 * composer. It also holds the options menu and answers the drum settings requests of both screens.
 */
public class MainClass extends FragmentActivity implements PlaygroundFragment.OnAttachedListener, DrumSettingsChanged {

	/**
	 * Null until the playground tile is clicked; onResume and onConfigurationChanged use that to
	 * tell whether the playground is showing.
	 */
	private ControlsPground controls;

	/**
	 * The cast throws a ClassCastException unless the Application object is an EngineData.
	 */
	public EngineData getData() {
		return (EngineData) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screens add their fragments afresh, the playground on its tile's click and the
		// composer in its own onCreate, so none is restored from a saved state.
		super.onCreate(null);
		// Registers this activity, so drumSettings, requestDrum and drumHitSettings below are what
		// the engine calls.
		getData().setOnDrumSettings(this);
		setContentView(R.layout.select_program);
		findViewById(R.id.playground).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayground();
			}
		});
		findViewById(R.id.compose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The composer runs as its own activity, and this one keeps its start screen
				// behind it.
				startActivity(new Intent(MainClass.this, ComposerActivity.class));
			}
		});
	}

	/**
	 * ControlsPground gets the engine before it is added; SelectedDrumFrag once its view exists.
	 */
	private void showPlayground() {
		// Replaces the start screen's layout, and the tiles and their listeners go with it.
		setContentView(R.layout.activity_main);
		controls = new ControlsPground();
		controls.setEngineData(getData());
		SelectedDrumFrag selected = new SelectedDrumFrag();
		getData().setPlaygroundActive();
		FragmentManager fm = getSupportFragmentManager();
		// The tag must match the one onAttached looks up; all three fragments go into the same
		// container in one transaction.
		fm.beginTransaction().add(R.id.fragment_content, new PlaygroundFragment(), "PlaygroundFragment")
				.add(R.id.fragment_content, selected, "selectedDrum")
				.add(R.id.fragment_content, controls).commit();
		// commit is asynchronous; running the transaction now creates the fragments' views before
		// the next line hands the engine to SelectedDrumFrag.
		fm.executePendingTransactions();
		selected.setEngineData(getData());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The composer takes the playback listeners over; the playground's bar takes them back.
		if (controls != null) {
			controls.setEngineData(getData());
			getData().setPlaygroundActive();
		}
	}

	@Override
	public void onAttached(String fragName) {
		// Only the playground fragment is handed the engine here, and other names pass through; it
		// is found by the tag showPlayground gave it.
		if (fragName.contentEquals("PlaygroundFragment")) {
			((PlaygroundFragment) getSupportFragmentManager().findFragmentByTag(fragName)).setEngineData(getData());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fm = getSupportFragmentManager();
		switch (item.getItemId()) {
		case R.id.newdrum:
			EngineData.currentDrumkit.addNewDrum(fm, false);
			return true;
		case R.id.lock:
			// The flag flips on each tap and the icon shows the new state: unlocked becomes locked
			// and shows the locked icon.
			boolean locked = !getData().getPlaygroundLocked();
			getData().setPlaygroundLocked(locked);
			item.setIcon(locked ? R.drawable.locked : R.drawable.unlocked);
			return true;
		case R.id.save:
			// Save and Load, like every other dialog here, use the tag "dialog".
			Save.newInstance(this, getData(), false).show(fm, "dialog");
			return true;
		case R.id.load:
			Load.newInstance(this, getData(), false).show(fm, "dialog");
			return true;
		case R.id.export:
		case R.id.share_song:
			// Export and share take one path: an empty hit stack shows a toast and no dialog, and
			// setShare is true only for the share item.
			if (EngineData.myHitStack.hits.isEmpty())
				Toast.makeText(this, R.string.no_song_export, Toast.LENGTH_LONG).show();
			else
				((ExportDialog) ExportDialog.newInstance(EngineData.myHitStack, this))
						.setShare(item.getItemId() == R.id.share_song).show(fm, "dialog");
			return true;
		}
		// Items not handled above go to the framework's default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Drum dialogs report to the composer's grid when it is showing.
	 */
	private void showDrumDialog(DialogFragment dialog) {
		// The target is whatever fragment holds the "composer" tag in this activity's manager,
		// which may be none.
		dialog.setTargetFragment(getSupportFragmentManager().findFragmentByTag("composer"), 0);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void drumSettings(int index) {
		showDrumDialog(EditDrum.newInstance(getData(), true));
	}

	@Override
	public void requestDrum() {
		showDrumDialog(NewDrum.newInstance(getData(), false));
	}

	@Override
	public void drumHitSettings(int index) {
		// index must be a valid position in the hit stack's list, or get throws.
		ComposeEditHitSettings.newInstance(this, getData(), EngineData.myHitStack.hits.get(index))
				.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every change that reaches here is recorded as a rotation; the controls are told only
		// while the playground is showing.
		getData().setScreenRotated(true);
		if (controls != null)
			controls.configChanged();
	}

	@Override
	protected void onPause() {
		// Saving before super runs on every pause, including the one before destroy.
		getData().saveXML();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs before super, on the static hit stack.
		EngineData.myHitStack.deleteTempFiles();
		super.onDestroy();
	}
}
