/*
 * Shows a dialog for one drum hit with a volume bar, a pitch bar, a preview button and save and
 * cancel buttons. newInstance puts the hit, activity and engine into static fields that
 * onCreateDialog reads, so it must run before the dialog is shown, and the last hit passed is the
 * one every instance edits. Volume progress p maps to p / 100 and pitch progress p to p / 100 +
 * 0.85. Preview plays the sound at the bar values without touching the hit; only Save writes them
 * back.
 */
package nz.co.ma.drum_r.composer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.Hit;

public class ComposeEditHitSettings extends DialogFragment {

	private static Hit myHit;
	private static Activity myContext;

	private Dialog myDialog;

	private SeekBar myVolumeSeek;
	private SeekBar myPitchSeek;
	private Button myPreviewBtn;
	private static EngineData myEngineData;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater factory = LayoutInflater.from(getActivity());

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		final View view = factory.inflate(R.layout.edit_drum_hit, null);

		myDialog = createDialog(view);

		myVolumeSeek = (SeekBar) view.findViewById(R.id.volume_seek);

		myPitchSeek = (SeekBar) view.findViewById(R.id.pitch_seek);
		// With a maximum of 30, pitch spans 0.85 to 1.15.
		myPitchSeek.setMax(30);

		myVolumeSeek.setProgress((int) Math.round(myHit.volume * 100));

		Log.d("ComposeEditHitSettings", "pitch" + myHit.pitch);
		// This is the inverse of the save mapping: a pitch of 1.0 gives 100 - 85 = 15, the middle
		// of the bar.
		double pitch = (myHit.pitch * 100) - 85;
		Log.d("ComposeEditHitSettings", "pitch" + pitch);

		myPitchSeek.setProgress((int) Math.round(pitch));

		myPreviewBtn = (Button) view.findViewById(R.id.preview);
		myPreviewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				double volume = (double) myVolumeSeek.getProgress();
				volume = volume / 100;
				Log.d("ComposeEditHitSettings", "volume" + volume);

				double pitch = (double) myPitchSeek.getProgress();
				pitch = pitch / 100;
				pitch += 0.85;
				Log.d("ComposeEditHitSettings", "pitch" + pitch);
				Log.d("ComposeEditHitSettings", "pitch" + myPitchSeek.getProgress());

				EngineData.mySoundPlayer.playSound(myHit.soundName, (float) volume, (float) pitch);
			}
		});

		return myDialog;
	}

	private Dialog createDialog(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.sound))
				.setView(view)
				.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, volume progress 75 saves a volume of 0.75, and pitch
						// progress 20 saves 0.20 + 0.85 = 1.05.
						double volume = (double) myVolumeSeek.getProgress();
						volume = volume / 100;
						myHit.volume = (float) volume;

						double pitch = (double) myPitchSeek.getProgress();
						pitch = pitch / 100;
						pitch += 0.85;

						myHit.pitch = (float) pitch;

					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		return builder.create();
	}

	/**
	 * Only the returned fragment is new; the static fields are overwritten for every instance.
	 */
	public static ComposeEditHitSettings newInstance(Activity context, EngineData engine, Hit hit) {
		ComposeEditHitSettings ceds = new ComposeEditHitSettings();
		myHit = hit;
		myContext = context;
		myEngineData = engine;
		return ceds;

	}

}
