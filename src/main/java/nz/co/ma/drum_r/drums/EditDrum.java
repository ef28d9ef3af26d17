/*
 * A dialog fragment that edits the currently selected drum of the drum kit held statically in
 * EngineData. newInstance stores the engine and flags in static fields and creates the fragment.
 * onCreateDialog fills the controls built by the parent class from the selected drum, then wires
 * listeners that write checkbox and slider changes straight back to that drum. OK runs save for
 * the name, sound and graphic. The delete button asks for confirmation, then removes the drum and
 * its hits.
 */
package nz.co.ma.drum_r.drums;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.user.CurrentSettings;
import nz.co.belrilix.android.newagedrumsBeta.R;

/**
 * Used to edit the drums on the drum set
 *
 */
public class EditDrum extends NewDrum
{
	protected Dialog createDialog(View dialogView)
	{
		// OK commits the text, spinner and image choices through save. Cancel does nothing, so
		// checkbox and slider edits already written by the listeners stay in place.
		Dialog myDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.edit_drum)).setView(dialogView)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			private Drum editedDrum;
			public void onClick(DialogInterface dialog, int whichButton)
			{
				save();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		})

		.create();

		return myDialog;
	}

	void save()
	{

		// The engine is told about the selected drum before any of that drum's fields are changed.
		myEngineData.changeDrumkit(EngineData.currentDrumkit.selectedDrum);

		// This runs before the name is reassigned below, so the hit stack gets the old name to
		// match alongside the new name and sound.
		EngineData.myHitStack.changeDrumName(EngineData.currentDrumkit.getSelected().name,
				name.getText().toString(),
				sounds.getSelectedItem().toString());
		EngineData.currentDrumkit.getSelected().soundFile=sounds.getSelectedItem().toString();

		EngineData.currentDrumkit.getSelected().name=name.getText().toString();

		EngineData.currentDrumkit.getSelected().myGraphic=CurrentSettings.imageName[selectedImage];
		// The drum reloads its image here, because only the graphic name has been replaced.
		EngineData.currentDrumkit.getSelected().loadImage();

	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog myDialog =  super.onCreateDialog(savedInstanceState);
		// The delete button is made visible for editing, since the parent dialog is the one that
		// creates the drum views.
		deleteBtn.setVisibility(View.VISIBLE);

		sounds.setSelection(EngineData.myCurrentSettings.whichSound(EngineData.currentDrumkit.getSelected().soundFile));

		name.setText(EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.selectedDrum).name);

		selectedImage =EngineData.myCurrentSettings.whichGraphic(EngineData.currentDrumkit.getSelected().myGraphic);


		pitchBol.setChecked(EngineData.currentDrumkit.getSelected().pitchVariation);

		randomBol.setChecked(EngineData.currentDrumkit.getSelected().randomVariation);

		// Stored values run from 0 to 1 and the seek bars from 0 to 100, so 0.75 shows as 75. The
		// cast truncates, so 0.755 becomes 75.
		volume.setProgress((int)(EngineData.currentDrumkit.getSelected().volume *100));

		tuning.setProgress((int)(EngineData.currentDrumkit.getSelected().tuning *100));

		pressure.setProgress((int)(EngineData.currentDrumkit.getSelected().sensitivity *100));

		setBackGround(selectedImage);

		// Listeners are attached only after the initial values are set, so filling the controls
		// does not write back to the drum.
		pitchBol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				EngineData.currentDrumkit.getSelected().pitchVariation=isChecked;
			}
		});
		randomBol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				EngineData.currentDrumkit.getSelected().randomVariation=isChecked;
			}
		});

		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 

			{
				// Each move applies at once as progress divided by 100, so 40 gives a volume of
				// 0.4.
				EngineData.currentDrumkit.getSelected().volume =(double)progress/100;

				Log.d("NewDrum","volume"+ EngineData.currentDrumkit.getSelected().volume);


			}
		});

		tuning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 

			{
				EngineData.currentDrumkit.getSelected().tuning =(double)progress/100;

			}
		});

		pressure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 

			{
				EngineData.currentDrumkit.getSelected().sensitivity =(double)progress/100;

			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View v) 
			{
				String message =   getActivity().getString(R.string.confirm_delete_drum_warning) ;

				// The drum's name is appended straight after the localized warning text, with no
				// separator added.
				message = message + EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.selectedDrum).name;

				AlertDialog.Builder yesNo = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.confirm_delete_drum)).setMessage(message).
				setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

						if(EngineData.currentDrumkit.drums.size() > 0)
						{
							// Hits are removed by name while the drum still exists. The drum's id
							// is then looked up by that same name before it is removed.
							EngineData.myHitStack.removeHits(EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.selectedDrum).name);
							EngineData.currentDrumkit.removeDrum(EngineData.currentDrumkit.getDrumID(EngineData.currentDrumkit.drums.get(EngineData.currentDrumkit.selectedDrum).name));
							Log.d("EditDrum","removeHits");

							// Drum 0 is selected after a delete so the selection does not point at
							// the removed index.
							EngineData.currentDrumkit.selectedDrum(0);
						}

						// Closing the edit dialog afterwards keeps it from showing a drum that has
						// been deleted.
						myDialog.cancel();
					}
				}).setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}

				});

				yesNo.show();

			}
		});

		return myDialog;
	}
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public static DialogFragment newInstance(EngineData main,boolean edit)
	{
		// These are static fields, so every instance shares them and each call to newInstance
		// overwrites them. Both arrays are sized to the number of image names in CurrentSettings.
		isedit=edit;
		myEngineData=main;

		drumImage = new Bitmap[CurrentSettings.imageName.length];
		layout = new LinearLayout[drumImage.length];
		DialogFragment d = new EditDrum();

		return d;
	}
}
