/*
 * Asks the user for a file name and hands the song off to the shared AudioExport object to be
 * rendered and saved as a WAV file. newInstance stores the activity and hit stack in static
 * fields, and setShare picks whether a share chooser follows the save. Once the dialog is shown,
 * its positive button gets a new listener that checks the name and then calls save(). save()
 * starts the export in the background and closes the dialog itself.
 */
package sound.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nz.co.belrilix.android.newagedrumsBeta.R;

import sound.HitStack;

public class ExportDialog extends DialogFragment{
	protected EditText textInput;//text input for filename
	protected TextView shareNote;//for share
	protected boolean share;
	private Dialog myDialog;
	protected View view;
	private TextView warning;
	protected static Activity myContext;
	protected static HitStack myHitStack;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.export, null);
		textInput=  (EditText) view.findViewById(R.id.projectName);
		shareNote =  (TextView) view.findViewById(R.id.note);
		textInput.requestFocus();
		
		 warning = (TextView) view.findViewById(R.id.warning);
		
		 myDialog = createDialog(view);
		 myDialog.setCanceledOnTouchOutside(false);
		 myDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
				// Replacing the button's own click listener after the dialog is shown bypasses
				// AlertDialog's automatic dismiss, so an empty name only reveals the warning and
				// the dialog stays open for another try.
				Button b = ((AlertDialog)myDialog).getButton(AlertDialog.BUTTON_POSITIVE);				
					b.setOnClickListener(new View.OnClickListener() {
					
							@Override
							public void onClick(View view) {
						        // Perform action on click
								if(textInput.getText().length()==0)
									warning.setVisibility(View.VISIBLE);
								else{
									save();									
								}
							}
					});
				}
			});
		
		
		return myDialog;
	}
	
	/**
	 * Passes autoPlay false and autoSave true, so prepareSong's background thread builds the track
	 * and then writes the file without playing it; myContext must already be set by newInstance.
	 */
	protected void save(){
		warning.setVisibility(View.INVISIBLE);
		
		   ProgressDialog p= new ProgressDialog(myContext);
		   
		    p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    HitStack.myAudioExport.prepare=true;
		     HitStack.myAudioExport.setContext(myContext);
		     HitStack.myAudioExport.prepareSong(p, getActivity().getResources().getString(R.string.processing), textInput.getText().toString()  ,  false,  share,  true);
		 myDialog.dismiss();//close dialog
	
	}

	protected Dialog createDialog(View view) {
		return new AlertDialog.Builder(getActivity())
			    .setTitle(getString(R.string.enter_filename))
			    .setView(view)
			    .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			               // Left empty because the real handling is attached in onShow.
			               public void onClick(DialogInterface dialog, int whichButton) {
			                 
			              }
			           })
			    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                                		    	   
		    
			                 }
			               })
			    .setCancelable(false)
			    .create();
	}
	
	/**
	 * The static fields are shared by every instance, so the latest call decides which activity
	 * save() uses.
	 */
	public static DialogFragment newInstance(HitStack hitstack, Activity context) {
		ExportDialog d = new ExportDialog();
		myContext=context;//set myContext
		myHitStack=hitstack;
		return d;
	}
	/**
	 * Returns this so the call can be chained when the dialog is built.
	 */
	public ExportDialog setShare(boolean share) {
		this.share = share;
		return this;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
