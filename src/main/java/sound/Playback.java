package sound;

import android.util.Log;

import nz.co.ma.drum_r.EngineData;

/**
 * Contains methods for playingBack drum patterns
 *
 */
public class Playback {
    
    public static final int MAXBPM = 900;
	public static final int MINBPM = 10;
    private Log log;
    private double barLength = 500;
    private double subdivDis;
    public double userOffset;

	public int BPM = 60;//main beats per min.
	public int subdivs = 1;
    private final EngineData myEngineData;


    public final String spinnerArray[] = {
            "2","4","8","16","32"
    };

	public double playBackNeedle = 0;
	private float ypos = 0;
	
	public Playback(EngineData data){

		myEngineData = data;
	}

	/**
	 * Milliseconds per pixel for the current BPM and bar length
	 * @return milliPerPix
	 */
	public double getMilliPerPix(){
		// Milliseconds per beat over the bar length: BPM 70 gives 857.14 ms. At BPM 60 and
		// barLength 500 this is 1000/500 = 2 ms per pixel.
		double milliPerPix = 60000.0/BPM;
		milliPerPix = milliPerPix/getBarLength();
		return milliPerPix;
	}

	/**
	 * This changes the needle position x for when it is in running in playback mode
	 * @param elapsedTime
	 */
	public void calcXPosNeedle(long elapsedTime){
		// Needle in pixels is elapsed ms over ms per pixel, e.g. 3000 ms at 2 ms/px gives 1500.
		playBackNeedle = (elapsedTime/getMilliPerPix());
    }
	

	public void setUserOffset(float _userOffset){
		userOffset = _userOffset;
        // The offset is in pixels, so it is converted to ms before being added to the hit stack's
        // elapsed time.
        EngineData.myHitStack.setElapsedTime((long) (EngineData.myHitStack.getElapsedTime() + (userOffset*getMilliPerPix())));
        // Clamp so a large negative offset never leaves elapsed time below zero.
        if(EngineData.myHitStack.getElapsedTime() < 0){
            EngineData.myHitStack.setElapsedTime(0);
        }
	}

	/**
	 * set the y position of the pattern
	 * @param constrainedypos
	 */
	public void setYpos(float constrainedypos) {
		// Only zero or negative positions are taken; a positive value is ignored and ypos keeps
		// its old value.
		if (constrainedypos <= 0) {
			ypos = constrainedypos;
		}
	}

    /**
     * getYpos
     * @return ypos
     */
	public float getYpos(){
		return ypos;
		
	}

    /**
     * get barLength
     * @return barLength
     */
	public double getBarLength(){
		return barLength ;
	}
    /**
     * set barLength
     */
	public void setBarLength(double bar){
		// subdivs is an index into spinnerArray; capping it at 4 keeps the lookup in range.
		if(subdivs >= 5){
			subdivs = 4;
		}
		
		// Pixel gap between subdivision lines, e.g. bar 1200 at index 1 ("4") gives 300.
		subdivDis = bar/Integer.parseInt(spinnerArray[subdivs]);
		
		// Over 150 px steps to a finer subdivision, under 75 px to a coarser one. subdivDis is not
		// recomputed for the new index.
		if(subdivDis > 150 && subdivs < spinnerArray.length){
			subdivDis = (bar/Integer.parseInt(spinnerArray[subdivs]));
			if(subdivs < spinnerArray.length -1){
				subdivs++;}
			Log.d("playback","subdivdis" + subdivDis);
			myEngineData.setSubdivsUpdate(subdivs);
		}
		if(subdivDis < 75 && subdivs > 0){
			subdivDis = (bar/Integer.parseInt(spinnerArray[subdivs]));
			subdivs--;
			Log.d("playback", "subdivdis"  + subdivDis);
			myEngineData.setSubdivsUpdate(subdivs);
		}
		
		barLength = bar;
	}
    /**
     * getSubDivs
     * @return subdivs
     */
    public double getSubDivs(){
        // Converts the index to its count, e.g. index 2 returns 8.
        return Integer.parseInt(spinnerArray[subdivs]);
    }
    /**
     * load BPM
     */
    public void loadBPM(int BPM) {
        // A BPM of 0 is ignored; getMilliPerPix divides by it.
        if(BPM != 0){
        this.BPM = BPM;
		myEngineData.setBPMUpdate(this.BPM);
        }
    }

}
