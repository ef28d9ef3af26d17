/*
 * Builds the composer toolbar: quantize, tempo, play/pause, snap, pencil and marquee buttons, plus
 * a subdivision spinner. Clicks flip the shared flags in the engine data's controls object and
 * drive the static hit stack and playback objects. setupListeners registers playback callbacks on
 * the engine data that keep icons, tempo text and spinner in step with playback. setEngineData has
 * to run before the view is created, because onCreateView and onResume read the static engine data
 * field at once.
 */
package nz.co.ma.drum_r.composer.controls;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.playground.PlaybackListener;
import nz.co.ma.drum_r.user.NotProDialog;
import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.PlaybackUpdate;
import sound.quantize.AskQuantizeDialog;
import sound.quantize.QuantizeDialog;

public class ComposerControls extends Fragment
{
	/**
	 * Static, so one value is shared by every ComposerControls; it is set through setEngineData.
	 */
	private static EngineData	myEngineData;
	private NotProDialog		myNotPro;
	/**
	 * Self reference for the anonymous listeners, where this would name the listener; dialogs get
	 * it as their target fragment.
	 */
	private ComposerControls	myFrag;

	/**
	 * Set true when a result or a play change reports playback, and false on completion or a
	 * result showing pause.
	 */
	private boolean				playing	= false;
	private ImageButton			marqBtn, playPause, pnclBtn, snpBtn;
	private Button				qtzButton;
	private Button				bpmBtn;
	private Button				zoomBtn;
	private Spinner				spinner;
	private ArrayAdapter<String>	spinnerArrayAdapter;
	private DecimalFormat			df;

	/**
	 * Only the "on" images are set here; buttons that are off keep the image they already show.
	 */
	@Override
	public void onResume()
	{

		if (myEngineData.myControls.pnclON)
		{
			pnclBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_draw_on));
		}

		if (myEngineData.myControls.marqueON)
		{
			marqBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_select_on));
		}
		
		super.onResume();

	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the result code is 1234, the play icon is resynced with the hit stack and the
		// playback listeners are registered again.
		if (resultCode == 1234)
		{
			Log.d("ComposerControls", "re setup listeners");
			if (EngineData.myHitStack.getPlaying())
			{
				playing = true;
				playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
			}
			else
			{
				playing = false;
				playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));
			}

			setupListeners();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		myFrag = this;
		Log.d("onCreateView", "onCreateView");

		// Inflate the appropriate layout from XML

		RelativeLayout myFragmentLayout = (RelativeLayout) inflater.inflate(R.layout.composer_controls, container, false);
		df = new DecimalFormat("#.##");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x55000000);
		paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));



		// ---------------------------------------------------------
		// setup Buttons
		// ----------------------------------------------------------

		marqBtn = (ImageButton) myFragmentLayout.findViewById(R.id.marqueeBtn);

		// quantize btn
		qtzButton = (Button) myFragmentLayout.findViewById(R.id.qtzBtn);
		qtzButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				QuantizeDialog myQuanDialog = QuantizeDialog.newInstance(getActivity(), myEngineData);
				myQuanDialog.show(getActivity().getSupportFragmentManager(), "dialog");
				// Makes this fragment the dialog's target, so the dialog can reach it through
				// getTargetFragment.
				myQuanDialog.setTargetFragment(myFrag, 1);
			}
		});

		// bpn btn
		bpmBtn = (Button) myFragmentLayout.findViewById(R.id.bpnBtn);
		// Shows the current tempo; onBpmChange and timeChanged rewrite this text later.
		bpmBtn.setText(Integer.toString(EngineData.myPlayback.BPM));

		bpmBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// newInstance stores this engine data in the picker's static field, so the picker
				// reads and updates the same engine data as this toolbar.
				NumberPicker bpmPick = (NumberPicker) NumberPicker.newInstance(myEngineData);
				bpmPick.show(getActivity().getSupportFragmentManager(), "dialog");

			}
		});

		// playPause Button
		playPause = (ImageButton) myFragmentLayout.findViewById(R.id.plyBtn);

		// snapbtn


		// image depends on whether snap is on
		snpBtn = (ImageButton) myFragmentLayout.findViewById(R.id.snpBtn);

		// The snap flag outlives the view, so the icon comes from the stored flag and not from the
		// layout.
		if (myEngineData.myControls.snapOn)
		{
			snpBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_snap_on));

		}
		else
		{
			snpBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_snap));
		}

		snpBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Snap is a plain toggle that leaves pencil and marquee alone; a centred toast
				// reports the new state.
				myEngineData.myControls.snapOn = !myEngineData.myControls.snapOn;

				if (myEngineData.myControls.snapOn)
				{
					snpBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_snap_on));
					Toast t = Toast.makeText(getActivity(), getString(R.string.snap_grid_on), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
				else
				{
					snpBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_snap));
					Toast t = Toast.makeText(getActivity(), getString(R.string.snap_grid_off), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});

		// pencil btn
		pnclBtn = (ImageButton) myFragmentLayout.findViewById(R.id.pnclBtn);
		pnclBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{


				// Pencil and marquee exclude each other: turning the pencil on clears the marquee
				// flag and swaps its icon.
				myEngineData.myControls.pnclON = !myEngineData.myControls.pnclON;

				if (myEngineData.myControls.pnclON)
				{
					// turn of marque
					myEngineData.myControls.marqueON = false;
					marqBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_select));
					pnclBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_draw_on));
					Toast t = Toast.makeText(getActivity(), getString(R.string.draw_mode_enabled), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

				}
				else
				{
					pnclBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_draw));
					Toast t = Toast.makeText(getActivity(), getString(R.string.draw_mode_disabled), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}

			}
		});


		
		

		Log.d("ComposerControls", "setuplisteners");

		// Registers the playback callbacks with the engine data; onActivityResult makes the same
		// call again.
		setupListeners();



		// ---------------------------------------------------------
		// setup start Button
		// ----------------------------------------------------------
		if (EngineData.myHitStack.getPlaying())
		{
			playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
		}
		else
		{
			playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));
		}

		playPause.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Starting always clears recording first, so play does not record; pausing reports
				// the new play state through the engine data before the icon flips back to play.
				if (EngineData.myHitStack.getPlaying() == false)
				{

					playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
					EngineData.myHitStack.setRecording(false);
					EngineData.myHitStack.startPlaying(getActivity());
				}
				else
				{
					EngineData.myHitStack.pause();
					myEngineData.setPlayChange(EngineData.myHitStack.getPlaying());
					playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));
				}

			}
		});
		// drop down menu
		spinner = (Spinner) myFragmentLayout.findViewById(R.id.timmingSp);

		// The spinner lists the playback's subdivision labels, and the chosen index is stored
		// directly as subdivs, so the list order must match that numbering.
		spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.drawable.my_spinner, EngineData.myPlayback.spinnerArray);

		spinner.setAdapter(spinnerArrayAdapter);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Example: subdivs 2 selects the third label, and picking the first label sets subdivs to
		// 0.
		spinner.setSelection(EngineData.myPlayback.subdivs);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				EngineData.myPlayback.subdivs = position;

			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});

		// check if is a new recording, if so ask to quantize it
		if (EngineData.myHitStack.newRecording)
		{

			Log.d("MainActivity", "new Recording non Quantized");

			AskQuantizeDialog myAskQuanDialog = AskQuantizeDialog.newInstance(getActivity(), myEngineData,getFragmentManager(),myFrag);
			myAskQuanDialog.show(getFragmentManager(), "dialog");
		}



		// ---------------------------------------------------------
		// Marquee button
		// ----------------------------------------------------------

		marqBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.d("ComposerControls", "clicked button");

				// The pencil is cleared whether the marquee turns on or off, so after any marquee
				// click the pencil is off.
				myEngineData.myControls.marqueON = !myEngineData.myControls.marqueON;

				// need to turn of pencil button

				if (myEngineData.myControls.pnclON)
				{
					myEngineData.myControls.pnclON = false;
					pnclBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_draw));
				}

				if (myEngineData.myControls.marqueON)
				{

					marqBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_select_on));

				}
				else
				{
					marqBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_select));
				}

			}
		});

		return myFragmentLayout;

	}





	/**
	 * Hooks two callback objects into the engine data: a playback listener for completion,
	 * over-run, play state, subdivision and tempo changes, and a playback update whose timeChanged
	 * refreshes the tempo text.
	 */
	private void setupListeners()
	{

		myEngineData.setOnPlaybackComplete(new PlaybackListener()
		{
			@Override
			public void onPlaybackComplete()
			{
				// View work is posted to the UI thread, and skipped when the fragment has no
				// activity.
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{

							Log.d("composerControls", "on playback complete");
							playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));
							playing = false;
							// Completion rewinds the hit stack: it stops, elapsed time goes back
							// to zero and recording is switched off.
							EngineData.myHitStack.stop();
							EngineData.myHitStack.setElapsedTime(0);
							EngineData.myHitStack.setRecording(false);
						}
					});
				}
			}

			public void onPlaybackOverRun()
			{
				// get locked message
				String message = getString(R.string.max_rcd_time);

				// One dialog is made on first need and reused; it is shown only when it has no
				// dialog yet and a fragment manager exists, so repeated over-runs do not stack
				// dialogs.
				if (myNotPro == null)
				{
					myNotPro = NotProDialog.newInstance(getActivity(), message);
				}
				if ((myNotPro.getDialog() == null) && (getFragmentManager() != null))
				{
					myNotPro.show(getFragmentManager(), "dialog");
				}
			}

			public void onPlayChange(final boolean play)
			{
				Log.d("ComposerControls", "PlayChange");

				// The pencil flag is cleared on every play change, before the UI update. On play,
				// the pencil icon is reset to match; a stop only swaps the play icon and leaves
				// playing as it is.
				myEngineData.myControls.pnclON = false;

				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{

							if (play)
							{
								pnclBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_draw));
								playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
								playing = true;
							}
							else
							{
								playPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));
							}
						}
					});
				}
			}

			@Override
			public void onSubDivChange(int subdivs)
			{

				// Keeps the spinner in step with subdivision changes made outside this fragment.
				spinner.setSelection(subdivs);

			}

			@Override
			public void onBpmChange(int bpm)
			{
				bpmBtn.setText(Integer.toString(bpm));
			}

		});

		myEngineData.setOnPlaybackUpdate(new PlaybackUpdate()
		{

			public void timeChanged()
			{
				bpmBtn.setText(Integer.toString(EngineData.myPlayback.BPM));
			}
		});

	}// end setup _listners



	/**
	 * Must be called before the view is created; because the field is static, every instance
	 * shares this value.
	 */
	public void setEngineData(EngineData myEngineData)
	{

		this.myEngineData = myEngineData;

	}

}
