/*
 * Keeps the list of sound names and the tables of drum image names, and maps names to list
 * indices. whichSound and whichGraphic return positions in these tables, with 0 as the fallback.
 * validate converts the older preview file names into the current image names.
 */
package nz.co.ma.drum_r.user;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class CurrentSettings {

	/**
	 * It starts with the 22 built-in names in this order, and addSoundFile appends after them.
	 * Reordering the entries changes which index whichSound returns for a name.
	 */
	public final ArrayList<String> customLocations = new ArrayList<String>();

	public CurrentSettings(Context myContext) {


		customLocations.add("bassdrum");
		customLocations.add("bassdrum2");
		customLocations.add("cowbell");
		customLocations.add("cymbal");
		customLocations.add("cymbal2");
		customLocations.add("hihat");
		customLocations.add("hihatclosed");
		customLocations.add("hihatlong");
		customLocations.add("ride");
		customLocations.add("ride2");
		customLocations.add("snare");
		customLocations.add("snare2");
		customLocations.add("synth");
		customLocations.add("synth2");
		customLocations.add("tom1");
		customLocations.add("tom2");
		customLocations.add("tom3");
		customLocations.add("tom4");
		customLocations.add("tom5");
		customLocations.add("tom6");
		customLocations.add("tom7");
		customLocations.add("kickdrum");



	}

	public void addSoundFile(String fileLoc){

		customLocations.add(fileLoc);
	}


	/**
	 * imageName and oldImageNames are parallel: the old name at index i becomes the new name at
	 * index i.
	 */
	public static String[] imageName = { "ic_cymbal", "ic_highhat",
		"ic_kickdrum", "ic_snare", "ic_tom" };
	//Old image names
	public static String[] oldImageNames = { "cymbal_preview.png", "hihat_preview.png",
		"kick_preview.png", "snare_preview.png", "tom_preview.png" };



	/**
	 * Only an exact match counts. An unknown name returns 0, the same as "ic_cymbal".
	 */
	public int whichGraphic(String myGraphic) {
		for (int i = 0; i < imageName.length; i++) {
			if (myGraphic.contentEquals(imageName[i])) {
				Log.d("Drumkit", "found image");
				return i;
			}
		}
		return 0;
	}

	public int whichSound(String soundFile) {


		for (int i = 0; i < customLocations.size(); i++) {
			// This is a substring match, and the first hit wins. For example, "snare" returns 10
			// before "snare2" is reached, and "tom" returns 14 (tom1). No match gives 0, the same
			// as "bassdrum".
			if (customLocations.get(i).contains(soundFile)) {
				Log.d("Drumkit", "found sound");
				return i;
			}
		}
		return 0;
	}


	/**
	 * For example, "kick_preview.png" becomes "ic_kickdrum", and any other string is returned
	 * unchanged.
	 */
	public static String validate(String myGraphic) {
		//Transition from old image names stored as strings
		for (int i = 0; i < oldImageNames.length; i++) {
			if (myGraphic.contentEquals(oldImageNames[i])) {
				myGraphic=imageName[i];
			}
		}
		return myGraphic;
	}

}
