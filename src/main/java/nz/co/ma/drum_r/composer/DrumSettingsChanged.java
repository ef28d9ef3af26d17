/*
 * Callbacks for opening a drum's or a hit's settings by index and for requesting a drum.
 */
package nz.co.ma.drum_r.composer;

public interface DrumSettingsChanged {
	void drumSettings(int index);

	void drumHitSettings(int index);

	void requestDrum();
}
