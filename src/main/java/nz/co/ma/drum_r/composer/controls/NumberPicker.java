/*
 * Lets the user pick a new tempo in a dialog and applies it to playback. newInstance stores the
 * engine data in a static field. onCreateDialog fills the text box with the current tempo and
 * wires the plus and minus buttons. OK clamps the entry to 10..900, rescales the recorded hits by
 * old over new tempo, stores the tempo and refreshes the engine.
 */
package nz.co.ma.drum_r.composer.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class NumberPicker extends DialogFragment
{
	/**
	 * Static and set only in newInstance, so a picker built with the plain constructor uses
	 * whatever engine data was passed last.
	 */
	private static EngineData	myEngineData;
	private EditText			editBPM;
	private Button				plusButton;
	private Button				minusButton;
	protected View				view;

	public NumberPicker()
	{
	}

	static public DialogFragment newInstance(EngineData EngineData)

	{
		DialogFragment d = new NumberPicker();
		myEngineData = EngineData;

		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		LayoutInflater factory = LayoutInflater.from(getActivity());

		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		view = factory.inflate(R.layout.bpmpicker, null);

		editBPM = (EditText) view.findViewById(R.id.BPM);
		editBPM.setText(Integer.toString(EngineData.myPlayback.BPM));
		plusButton = (Button) view.findViewById(R.id.plus);
		plusButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int bpm = readBPM();
				// Plus stops at 900 and minus stops at 10; a typed value outside that range is
				// only clamped when OK is pressed.
				if (bpm < 900)
				{
					bpm += 1;
					editBPM.setText(Integer.toString(bpm));
				}

			}
		});

		minusButton = (Button) view.findViewById(R.id.minus);
		minusButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int bpm = readBPM();
				if (bpm > 10)
				{
					bpm -= 1;
					editBPM.setText(Integer.toString(bpm));
				}

			}
		});

		Dialog myDialog = createDialog(view);
		return myDialog;
	}

	/**
	 * An empty or unreadable entry counts as the tempo as it is.
	 */
	private int readBPM()
	{
		try
		{
			return Integer.parseInt(editBPM.getText().toString());
		}
		catch (NumberFormatException e)
		{
			return EngineData.myPlayback.BPM;
		}
	}

	private Dialog createDialog(View dialogView)
	{

		return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.bpm)).setView(view).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				int tempBPM;
				// validate
				tempBPM = readBPM();
				// Example: an entry of 5 becomes 10, 950 becomes 900, and text that is not a
				// number falls back to the current tempo through readBPM.
				if (tempBPM < 10)
				{
					tempBPM = 10;
				}

				if (tempBPM > 900)
				{
					tempBPM = 900;
				}

				// use percentage to adjust timing of EngineData.myHitStack
				double percentageAdjustment = ((double) EngineData.myPlayback.BPM / (double) tempBPM);

				EngineData.myHitStack.changeTimming(percentageAdjustment);
				// set new bpm rate
				EngineData.myPlayback.BPM = tempBPM;

				// Both engine calls run after the new tempo is stored, so they see the new value.
				myEngineData.playGroundUpdateThread();
				myEngineData.newData();

			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				// User cancelled the dialog
			}
		}).create();
	}

}
