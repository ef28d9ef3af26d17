/*
 * Asks whether to quantize a recording: "OK then" opens a QuantizeDialog and "No Thanks" clears
 * newRecording on the shared hit stack. The OK path needs the activity, engine data, fragment
 * manager and target fragment, which newInstance stores in static fields. newInstance must
 * therefore run before the dialog is shown.
 */
package sound.quantize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import nz.co.ma.drum_r.EngineData;

import sound.HitStack;

public class AskQuantizeDialog extends DialogFragment

{
    private Dialog myDialog;
    private static Activity myContext;
    private static EngineData myEngineData;
    private static HitStack myHitstack;
    private static FragmentManager myFragmentManager;
    private static Fragment myTargetFragment;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		myDialog = createDialog();
		return myDialog;
	}

	private Dialog createDialog() {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Quantize?")
				.setMessage(
						"Your song has not been quantized yet, would you like to? you can quantize at any time but clicking the QTZ button")
				.setPositiveButton("OK then",
						new DialogInterface.OnClickListener() {
				
                            public void onClick(DialogInterface dialog,
									int which) {
                                Log.d("AskQuantizeDialog", "QUANTIZING");
                               // Passes on the same activity and engine data that were given to
                               // newInstance.
                               QuantizeDialog myQuantizeDialog = QuantizeDialog.newInstance(myContext, myEngineData);
                               // Uses request code 1, so QuantizeDialog's getTargetRequestCode
                               // returns 1 when it reports back to this fragment.
                               myQuantizeDialog.setTargetFragment(myTargetFragment, 1);
                               myQuantizeDialog.show(myFragmentManager, "dialog");

							}
						})
				.setNegativeButton("No Thanks",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
                                // Clears the same flag that Save in QuantizeDialog clears, without
                                // changing any hits.
                                EngineData.myHitStack.newRecording = false;
							}
						})
				.create();
	}



    /**
     * The values go into static fields, so each call replaces the values read by every instance's
     * OK handler. The returned dialog carries no arguments of its own.
     */
    public static AskQuantizeDialog newInstance(Activity context, EngineData engine, FragmentManager fragmentManager, Fragment targetFragment) {
        AskQuantizeDialog d = new AskQuantizeDialog();
        myTargetFragment = targetFragment;
        myEngineData = engine;
        myFragmentManager = fragmentManager;
        myContext = context;
        return d;
    }
}
