/*
 * Holds a named project: the drum list and hit-stack recording passed in by reference, with
 * getters for the name and drums.
 */
package projects;

import java.util.ArrayList;

import nz.co.ma.drum_r.drums.Drum;

import sound.HitStack;

public class Project {
	
	private final String name;
	private ArrayList<Drum> projectDrums;  
	private HitStack projectRecording;
	
	public Project(String name) {
		this.name = name;	
	}
	
	public void addDrums(final ArrayList<Drum> arrayList) {
		this.projectDrums = arrayList;
		
	}
	
	public void addRecording(final HitStack myHitStack) {
		this.projectRecording = myHitStack;
		
	}
	
	public String getName() {
		return name;
	}
	public ArrayList<Drum> getDrumKit() {
		return projectDrums;
	}
	
	
}
