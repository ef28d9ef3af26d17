package sound;

import android.util.Log;

import java.util.ArrayList;

public class Hit {
	//sound to be played
	public String soundName;
	public float volume;

    public float pitch;

    public boolean selected;

    private ArrayList<short[]> sampleChunks;
    //time to be played from start of cycle
    public long startTime;
    public String drumName;

    private short[] rawSample;

	//Hit must be supplied a name that corresponds with a loaded sound
    public Hit(String aName,float aVolume,float aPitch,long time,String aDrumname){
    	// Times below 1,000,000,000 are kept as offsets from the cycle start. Larger values are
    	// taken as a wall-clock start and stored as the milliseconds since then.
    	if (time<1000000000L)
    		startTime=time;
    	else
    		startTime=System.currentTimeMillis()-time;
    	soundName=aName;
    	volume=aVolume;
    	pitch=aPitch;
    	drumName=aDrumname;
    }
    public long time(){
    	return startTime;
    }


    public void rawSample(short[] sample,int buffersize){
        rawSample=sample;
        breakToSegments(buffersize);

    }

    /**
     * Splits the sample into buffersize-long chunks and zero-pads the last one. For example 10
     * shorts with buffersize 4 give 3 chunks, the last holding 2 samples and 2 zeros. buffersize
     * must be positive or processedShort never advances.
     */
    private void breakToSegments(int buffersize) {

        // A null sample leaves any earlier chunks in place.
        if (rawSample!=null){
            sampleChunks=new ArrayList<short[]>();
           int processedChunk=0;
            int processedShort=0;
            while (processedShort<rawSample.length) {
                //make the array list object with array of the app tuned length
                sampleChunks.add(new short[buffersize]);
                Log.d("Hit", "sampleChunksSize"+sampleChunks.size());
            //populate the array with whatever is left over in the real thing
                short[] temp=sampleChunks.get(sampleChunks.size()-1);
                for (int j=0;j<buffersize;j++){
                    if (processedShort<rawSample.length)
                        temp[j]=rawSample[processedShort];
                    else
                        temp[j]=0;

                    processedShort++;
                }
                processedChunk++;
                Log.d("Hit", "chunkNumber"+processedChunk);
                Log.d("Hit", "short Number"+processedShort);
           }

        }
    }
}
