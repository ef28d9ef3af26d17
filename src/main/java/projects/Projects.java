package projects;

import android.util.Log;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;
import nz.co.ma.drum_r.drums.DrumKit;

import sound.HitStack;

/**
 * In-memory project list. Index 0 is the default drumkit and index 1 holds the current settings.
 * The constructor reads EngineData.currentDrumkit, so that must be set first.
 */
public class Projects {

	
	/**
	 * A list of the stored Projects 
	 */
	public ArrayList<Project> projects; 
	/*
	 * ToDo: kind of the projects should be stored in an xml doc
	 * for loading upon start up
	 */

	/**
	 * The constructor instantiates the 
	 * ArrayList of Projects
	 */
	public Projects() {
		//create an arraylist for projects
		projects = new ArrayList<Project>();
		//always add the default drumkit in the 0 position
		projects.add(new Project("Default Drumkit"));
		//add the drums for the default drumkit
		projects.get(0).addDrums(EngineData.currentDrumkit.drums);
		//add this projects recording
		projects.get(0).addRecording(EngineData.myHitStack);
	}
	
	/**
	 * Adds the current project/drums
	 * @param drumkitToSave drumkit holding the current drums
	 * @param hitstack current recording
	 */
	public void addCurrentProject(final DrumKit drumkitToSave, final HitStack hitstack) {
		//If it's the first position ie size 1, then we want to add the Current Settings 
		if (projects.size()==1) {
			// The first call creates slot 1. Later calls reuse it and overwrite its drums and
			// recording.
			projects.add(new Project("Current Settings"));
		}
		//as this is zero index we need bigger than one.
		if (projects.size() > 1) {
			//add the current project/drums
			projects.get(1).addDrums(drumkitToSave.drums);
			projects.get(1).addRecording(hitstack);
		} else {
			// Only reached if index 0 has been removed from the public list.
			Log.d("Projects", "ERROR- project size 0");
		}
	}
	
}
