/*
 * Lets the user quantize the shared hit stack with a chosen subdivision and swing percentage,
 * preview the result, then keep or discard it. onCreateDialog keeps the current hits in `hits` as
 * a baseline. Each preview and Save clones that baseline, quantizes the clone with
 * ProcessAudio.quantizeBeats and installs it in EngineData.myHitStack, so repeated previews never
 * build on each other. Cancel, Back and outside touches put the baseline list back. newInstance
 * must be called first because the engine data sits in a static field.
 */
package sound.quantize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.playground.PlaybackListener;
import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.Hit;
import sound.HitStack;
import sound.ProcessAudio;

public class QuantizeDialog extends DialogFragment implements DialogInterface {
	
	 private Dialog myDialog;
	 private static Activity myContext;
     private static EngineData myEngineData;
     private SeekBar swingSlide;
     private TextView seekPercentage;
	 private  ArrayList<Hit> hits;
	 private HitStack newModdedHistack;
	 private HitStack myOldHitStack;
	 private Spinner subdivisions;
	 private Button preview;
     private boolean playing;
	 /**
	  * The labels double as subdivision values: the selected position indexes this array and
	  * Integer.parseInt gives the count, so position 2 yields 8.
	  */
	 private final String[] spinnerArray = { "2", "4", "8", "16", "32" };
	 private static int subdivs;
	 private ArrayAdapter<String> spinnerArrayAdapter;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Guarded because the dialog can be shown without setTargetFragment. Result code 1234 is
        // sent with the activity's own intent as data.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1234, getActivity().getIntent());
            Log.d("QuantizeDialog", "onDismiss");
        }
        super.onDismiss(dialog);
    }

    /**
     * Back or an outside touch puts the original hits back, as Cancel does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        EngineData.myHitStack.hits = hits;
        // newData follows every replacement of the hit list, here as in Save, Cancel and preview.
        myEngineData.newData();
        super.onCancel(dialog);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater factory = LayoutInflater.from(getActivity());

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		final View view = factory.inflate(R.layout.quantize, null);

		seekPercentage  = (TextView) view.findViewById(R.id.seekPercentage);
		
		// The sized list is handed to getHits and its return value is kept. That list is the
		// baseline which previews clone and cancelling restores.
		hits = new ArrayList<Hit>(EngineData.myHitStack.hits.size());
		hits = EngineData.myHitStack.getHits(hits);
		
		// swing slider, updates the percentage label as it moves
		swingSlide = (SeekBar)view.findViewById(R.id.swingslider);
		// Progress is the swing percentage, 0 to 100, passed to quantizeBeats. It is set before
		// the listener is attached, so the label keeps its layout text until the slider first
		// moves.
		swingSlide.setMax(100);
		swingSlide.setProgress(30);
		swingSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Builds the label as "(progress%)", so a progress of 45 shows "(45%)".
				String percentage = "(";
				percentage = percentage + Integer.toString(progress);
				percentage = percentage + "%)";
				
				seekPercentage.setText(percentage);
				
			}
		});

		subdivisions = (Spinner) view.findViewById(R.id.subdivisions);

		spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subdivisions.setAdapter(spinnerArrayAdapter);

		 Log.d("QuantizeDialog", "subdivs" + EngineData.myPlayback.subdivs);


        // setSelection takes a position, so the stored subdivs value is used as an index into
        // spinnerArray: a value of 2 selects "8".
        subdivisions.setSelection(EngineData.myPlayback.subdivs);



		preview = (Button) view.findViewById(R.id.preview);


        // Only completion is handled: it resets the button text and the playing flag so the next
        // click starts a new preview.
        myEngineData.setOnPlaybackComplete(new PlaybackListener() {
            @Override
            public void onPlaybackComplete() {
                // getActivity is null once the fragment is detached, so a completion that arrives
                // after that is ignored.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            preview.setText(getString(R.string.preview));
                            playing = false;
                        }
                    });
                }
            }

            @Override
            public void onPlaybackOverRun(){
            }

            @Override
            public void onPlayChange(boolean play) {

            }

            @Override
            public void onSubDivChange(int subdivs) {

            }

            @Override
            public void onBpmChange(int bpm) {

            }
        });

        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // playing makes the one button alternate between starting and stopping the
                // preview.
                if (!playing) {

                    // Quantizes a clone, never the baseline, so changing the settings and
                    // previewing again starts from the unquantized timing each time.
                    ArrayList<Hit> tempHits = cloneHits(hits);

                    ProcessAudio.quantizeBeats(tempHits, EngineData.myPlayback,
                            Integer.parseInt(spinnerArray[subdivisions.getSelectedItemPosition()]),
                            swingSlide.getProgress());

                    EngineData.myHitStack.hits = tempHits;

                    EngineData.myHitStack.reorderStack();

                    playing = true;

                    preview.setText(getActivity().getString(R.string.stop));
                    myEngineData.newData();
                    //play the hit stack without saving
                    EngineData.myHitStack.startPlaying(getActivity());
                } else {

                    playing = false;

                    preview.setText(getActivity().getString(R.string.preview));

                    // Stopping leaves the previewed hits in the stack until Save, Cancel or
                    // another preview replaces them.
                    EngineData.myHitStack.stop();

                }


            }
        });

		myDialog = createDialog(view);

		return myDialog;
	}



	private Dialog createDialog(View view) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(R.string.quantize_full))
                .setView(view)
				.setPositiveButton(getActivity().getString(R.string.save),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("QuantizeDialog", "QUANTIZING");

                                // Save redoes the quantization from the baseline with the current
                                // controls, so the result follows the slider and spinner as they
                                // stand, not necessarily the last preview.
                                ArrayList<Hit> tempHits = cloneHits(hits);


                                ProcessAudio.quantizeBeats(tempHits, EngineData.myPlayback,
										Integer.parseInt(spinnerArray[subdivisions.getSelectedItemPosition()]),
										swingSlide.getProgress());

                                EngineData.myHitStack.hits = tempHits;

                                EngineData.myHitStack.reorderStack();

								myEngineData.newData();
							    EngineData.myHitStack.newRecording = false;
                                // After saving, hands the hit stack's current playing state to the
                                // engine.
                                myEngineData.setPlayChange(EngineData.myHitStack.getPlaying());
                                if (getTargetFragment() != null)
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1234, getActivity().getIntent());

							}
                        })
				.setNegativeButton(getActivity().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
                                // Restores the baseline list object itself, undoing any preview
                                // left in the stack.
                                EngineData.myHitStack.hits = hits;
                                myEngineData.newData();
                                if (getTargetFragment() != null)
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), 1234, getActivity().getIntent());
							}
						})
				.create();
	}
	
	/**
	 * Stores the engine data statically, so every existing instance uses the engine passed in the
	 * latest call. The dialog carries no arguments.
	 */
	public static QuantizeDialog newInstance(Activity context, EngineData engine) {
	    QuantizeDialog d = new QuantizeDialog();
	    myContext = context;
	    myEngineData = engine;
	    return d;
	}

    /**
     * Builds a new Hit from the five fields of each entry, so quantizeBeats can move the copies
     * without touching the baseline. An empty list gives an empty copy.
     */
    private  ArrayList<Hit> cloneHits(ArrayList<Hit> hits) {

        ArrayList<Hit> tempHits;

        tempHits = new ArrayList<Hit>(hits.size());
        for (int i = 0; i < hits.size(); i++) {
            Hit myHit = new Hit(hits.get(i).soundName, hits.get(i).volume, hits.get(i).pitch, hits.get(i).startTime, hits.get(i).drumName);
            tempHits.add(myHit);
        }
        return tempHits;
    }


    /**
     * Required by DialogInterface but does nothing, so calling it on this object neither closes
     * the dialog nor restores hits.
     */
    @Override
    public void cancel() {
    }
}
