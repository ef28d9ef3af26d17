/*
 * Shows a save dialog where a radio group chooses between typing a new project name and picking an
 * existing project from a spinner filled from the XML project list. setVisibility swaps which of
 * the two inputs is shown whenever the radio selection changes, and getProjectName reads the name
 * from whichever input is active. On OK, an empty name shows a warning and keeps the dialog open;
 * otherwise the dialog closes and the current drum kit and hit stack are saved under that name.
 * The engine data lives in a static field that newInstance must set before the dialog is created.
 */
package projects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

public class Save extends DialogFragment {

	private View view;
	private TextView warning;
	private boolean noName;
	private EditText textInput; 
	private RadioGroup radioGroup;
	private Spinner exisitingProjSpinner;
	private String projectName;
	private Dialog myDialog;
	private static Context mContext;
	/**
	 * Static, so every Save instance shares it; onCreateDialog reads it straight away, so
	 * newInstance must have run first.
	 */
	private static EngineData myEngineData; 
	
	
	public Save() {
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		view = factory.inflate(R.layout.save, null);
		
		textInput = (EditText) view.findViewById(R.id.projectName); 
		textInput.requestFocus();
		textInput.setText("");
		exisitingProjSpinner = (Spinner) view.findViewById(R.id.selectExisting); 
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup grp, int checkedId) {
				setVisibility();
			} 
		});

		
		//Fill the spinner with the names of all the existing projects
		ArrayList<String> projList = myEngineData.myXmlData.getProjectList();
		
		
		// Built from the same list in the same order as the adapter, so a spinner position picks
		// the same name here as in the adapter.
		final String[] projListArray = projList.toArray(new String[projList.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, projList);
		exisitingProjSpinner.setAdapter(adapter);		
		
		// Starts empty so that OK with nothing chosen or typed fails the length check and shows
		// the warning.
		projectName = ""; //initial
		exisitingProjSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int number, long id) {

	        	//get project name
	        	projectName = projListArray[number];
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {

	        }
	    });
		
		// Runs once so the inputs match the radio button checked in the layout before the user
		// changes anything.
		setVisibility();

		
		warning = (TextView) view.findViewById(R.id.warning); 
		
		myDialog = createDialog(view);
		
		//Replace the OK click handling so the dialog stays open while no name is given
		myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {

		        // The button is only available once the dialog is shown, which is why the listener
		        // is swapped in here rather than in createDialog.
		        Button positiveButton = ((AlertDialog) myDialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        positiveButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	getProjectName();
		                // For example, with the new-name option checked and the text field blank,
		                // projectName becomes "" and only the warning is shown.
		                if (projectName.length() == 0) {
		                	warning.setVisibility(View.VISIBLE);
		                } else {
		                	warning.setVisibility(View.INVISIBLE);
		                	myDialog.dismiss();
		                	myEngineData.myXmlData.saveProject(EngineData.currentDrumkit, EngineData.myHitStack, projectName);
		                }
		            }
		        });
		    }
		});
        return myDialog;
        
	}
	
	/**
	 * An id matching neither case, such as when no button is checked, leaves both inputs as they
	 * already are.
	 */
	private void setVisibility() {
		int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
		switch (checkedRadioButton) {
		case R.id.radioNew:
			textInput.setVisibility(View.VISIBLE);
			exisitingProjSpinner.setVisibility(View.GONE);
			break;
		case R.id.radioReplace:
			textInput.setVisibility(View.GONE);
			exisitingProjSpinner.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	/**
	 * projectName is overwritten only for the two known buttons; any other id keeps whatever value
	 * it already held.
	 */
	private void getProjectName() {
		int checkedRadioButton = radioGroup.getCheckedRadioButtonId();
		switch (checkedRadioButton) {
		case R.id.radioNew:
			projectName = textInput.getText().toString();
			break;
		case R.id.radioReplace:
			Log.d("Save", "selected Project"+ exisitingProjSpinner.getSelectedItem().toString());
			projectName = exisitingProjSpinner.getSelectedItem().toString(); 
			break;
		}
		
	}
	
	/**
	 * The OK handler built here is replaced by the one installed in onShow, and
	 * setCancelable(false) stops the back key from closing the dialog.
	 */
	private Dialog createDialog(View view) {
		return (new AlertDialog.Builder(getActivity())).setTitle(getString(R.string.save_project))
			   .setView(view)			   
			   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener (){
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	if(textInput.getText().length()==0) //name field is blank
		            	{
		            		warning.setVisibility(View.VISIBLE); 
		            		myDialog = createDialog(view);
		            	} else { //some text has been entered
		            		warning.setVisibility(View.INVISIBLE);
		            	}
		            }
		        })
		        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener (){
		            public void onClick(DialogInterface dialog, int id) {
		            }
		        }).setCancelable(false).create();
		
	}
	
	
	/**
	 * Stores the engine data in the static field that onCreateDialog reads, then returns a new
	 * fragment.
	 */
	public static Save newInstance(Context myContext, EngineData data, boolean debug) {
	
		final Save frag = new Save();    	
        myEngineData = data;
        Context mContext = Save.mContext;
		return frag;
	}

}
