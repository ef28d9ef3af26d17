package projects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.DrumKit;
import nz.co.belrilix.android.newagedrumsBeta.R;

import org.w3c.dom.Node;

import xml.XmlHelper;

/**
 * Dialog listing the demo song followed by the stored projects. Choosing a row only records it;
 * loading happens when OK is pressed.
 */
public class Load extends DialogFragment {

	/**
	 * Static and set by newInstance, so every instance shares the context and engine data passed
	 * by the most recent call.
	 */
	private static Context myContext;
	private static EngineData myEngineData; 
	private ListView projectList;
	private String[] lv_arr;
	private String selectedProject;
	private int selectedProjectNum;
	private View view;
	
	public Load() {
		
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		view = factory.inflate(R.layout.load, null);
		
		final List<ProjectListItem> progListArrayList = new ArrayList<ProjectListItem>();
		projectList = (ListView) view.findViewById(R.id.projectList); 
		projectList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  
		
		projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
	     	//Remember the selected project, it is loaded when OK is pressed
				selectedProject = progListArrayList.get(position).getName();
				// The position, not the name, picks the load branch when OK is pressed.
				selectedProjectNum = position;
			}  
		});
		
		// List positions drive the load branch: position 0 is the demo song, and position i+1 is
		// entry i of this list.
		ArrayList<String> progList = myEngineData.myXmlData.getProjectList();
	
		
		//Demo Song and populate the list
		progListArrayList.add(new ProjectListItem(myEngineData, "Demo Song", 0, true));	
		// Only the first stored entry, at position 1, gets the same true flag as the demo song.
		// These two positions are also the ones the delete button refuses.
		for (int i=0;i<progList.size(); i++) {
			if (i==0)
				progListArrayList.add(new ProjectListItem(myEngineData, progList.get(i), (i+1), true));
			else
				progListArrayList.add(new ProjectListItem(myEngineData, progList.get(i), (i+1), false));
		}
		
		//Lets make an adapter for the ListView.

		final ProjectAdapter adapter = new ProjectAdapter(myContext, progListArrayList, myEngineData);  
        //Lets show it, shall we.  
		projectList.setAdapter(adapter);
		
		//lets us do the popup, shall we
		Dialog myDialog = createDialog(view);
        return myDialog;
	}
	
	/**
	 * Creates a dialog box and sets its values
	 */
	private Dialog createDialog(View view) {
		return (new AlertDialog.Builder(getActivity())).setTitle(R.string.load_project)
		       .setView(view)	
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener (){
		            // With no row clicked nothing loads, but the beat reset and composer refresh
		            // below still run.
		            public void onClick(DialogInterface dialog, int which) {
		            	// load project here
		            	if(selectedProject != null){
		            		//If it's the demo song we know it is project 0
		            		//And we want to load it into the playback stack.
		            		if (selectedProjectNum == 0) {
		            			// Demo song: build the kit from its node, then stop and clear the
		            			// stack before loading its hits, then set its tempo.
		            			Node projectNode = myEngineData.myXmlData.loadDemoSong();
		            			EngineData.currentDrumkit = new DrumKit(getActivity().getApplicationContext(),myEngineData, projectNode);
		                		EngineData.myHitStack.stop();
		                		EngineData.myHitStack.clear();      		
		                		EngineData.myHitStack.loadHits(projectNode);    		
		                		EngineData.myPlayback.loadBPM(XmlHelper.getBPM(projectNode));
		            		//If it's the default drumkit, we know it's project 1
		            		//And we don't want to load a stack into playback
		            		} else if (selectedProjectNum == 1) {			
		            			// Position 1: the kit is built without a project node, and the
		            			// stack is stopped and cleared with no hits or tempo loaded.
		            			EngineData.currentDrumkit = new DrumKit(getActivity().getApplicationContext(),myEngineData);
		                		EngineData.myHitStack.stop();
		                		EngineData.myHitStack.clear();
		                		
		            		//We must be a project than, so lets load it how we do.
		            		} else {
		            			// Other projects are loaded by name. The stack is stopped but not
		            			// cleared before loadHits here.
		            			Node projectNode = myEngineData.myXmlData.loadProject(selectedProject);
		            			EngineData.currentDrumkit = new DrumKit(getActivity().getApplicationContext(),myEngineData, projectNode);
		                		EngineData.myHitStack.stop();        		
		                		EngineData.myHitStack.loadHits(projectNode);        		
		                		EngineData.myPlayback.loadBPM(XmlHelper.getBPM(projectNode));
		            		}
		            	}
		            	
		            	// Playback restarts from beat 0 whether or not a project was loaded.
		            	EngineData.myHitStack.currentBeat=0;
		            	//Update the text
		                if (myEngineData.getComposerActive()){
		                	myEngineData.newData();
		                }
		            }
		        })
		       .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener (){
		            public void onClick(DialogInterface dialog, int which) {
		    			/* User clicked cancel */
		            }
		        }).create();
	}
	
	/**
	 * Fills the shared static fields that onCreateDialog reads, so it must be called before the
	 * fragment is shown.
	 */
	public static Load newInstance(Context mContext, EngineData data, boolean debug) {
		
		final Load frag = new Load();    	
        myEngineData = data;
        myContext = mContext;
		return frag;
	}

}
