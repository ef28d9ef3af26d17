package nz.co.ma.drum_r.playground;

/**
 * Sets out the necessary methods for an implementing class to place listeners 
 * on various flows within the Engine data main application
 * 
 * 
 */


public interface PlaybackListener {

	/**
	 * Set through EngineData; ControlsPground leaves the bpm, subdivision and play-change
	 * callbacks empty.
	 */
	public void onPlaybackComplete();

	public void onPlaybackOverRun();

	public void onBpmChange(int bpm);

	public void onSubDivChange(int subdivs);

	public void onPlayChange(boolean playing);
}
