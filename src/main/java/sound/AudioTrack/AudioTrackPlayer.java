package sound.AudioTrack;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.ma.drum_r.EngineData;

public class AudioTrackPlayer extends Thread {
	private final Context myContext ;
	public static AudioTrack track;
	private int minBuffSize ;
	public final  ProcessSound myProcessSound ;
	private  int SAMPLE_RATE ;
	private final EngineData myEngineData; 

	private boolean setup;
	
	private short[] blankChunk ;
	private short[] snareChunk ; 
	
	private static short[] buffer;
	private volatile boolean stop;
	private volatile boolean pressed ;
	public ArrayList<short[]> samplesFullData ;

	
	
	// sine wave parameters
	 int amp = 10000 ;
	 /**
	  * 8·atan(1) equals 2π.
	  */
	 double twopi = 8.*Math.atan(1.);
	 double fr = 880.f;
	 double ph = 0.0;
	 int sr = 11025 ;
	
	
	
	public AudioTrackPlayer(EngineData engineData , Context context )
	{
		
		//TODO set this to a more app appropriate level
		this.setPriority(Thread.MAX_PRIORITY);
		myEngineData=engineData;
		
		track=null;
		myContext = context ; 
		myProcessSound = new ProcessSound(engineData) ;
		myProcessSound.start();
		
	}
	/*
	 * Playback loop
	 */
	public void run() {
		//start a loop 
		while(!stop){
			//init data
			if(!setup){
				setup();
			}
			else{
				//in loop playback some stuff
				playSound();
			}
		}
		if (stop){
			System.out.println("Detected stop");
		}
		end();
	}

	private void playSound() {
      if(!pressed)
      { 
        writeSamples(blankChunk);
      
      }
      else if (pressed)
    	  {
          // A press plays exactly one chunk of tone, and the next pass falls back to silence. The
          // flag is cleared before the write, so a press made during it is kept for the next pass.
       pressed = false ;
          writeSamples(snareChunk);
           
    	  }
  
	}

	private void writeSamples(final short[] data) {
			// In streaming mode, write blocks until the data is queued, so this call paces the run
			// loop to playback speed.
			track.write(data, 0, data.length);
	}

	private void fillBuffer(short[] data ) {
		
		if(buffer==null){
			return;
		}
		else
		{	
			if(buffer.length<data.length){
				buffer=new short[data.length];
			}
			for(int i = 0 ; i < data.length ; i++)
			{
				buffer[i] = data[i];
			}
		}
		
		
	}
	
	private void setup() {
		this.setPriority(Thread.MAX_PRIORITY);
	
		// track is static, so only the first player to run setup builds and starts it. setup is
		// still marked done either way.
		if(track==null)
		{
			SAMPLE_RATE = 11025 ;
			 
			minBuffSize = AudioTrack.getMinBufferSize(
					SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			
			// The queried minimum is raised to at least 128 bytes, and that byte count is what the
			// AudioTrack constructor receives.
			minBuffSize = Math.max(minBuffSize, 128) ;
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBuffSize,
					AudioTrack.MODE_STREAM);
			
			// An eighth of the buffer, e.g. 128 / 8 = 16 samples, about 1.45 ms at 11025 Hz. Both the
			// tone chunk and ProcessSound's chunk size use this value.
			minBuffSize = minBuffSize / 8 ;
			
			buffer=new short[minBuffSize];
			   Log.d("AudioTrackPlayer" , "myProcessSound.currentChunk");
			myProcessSound.setChunkSize(minBuffSize);
	
			// sets up the blank chunk
		    blankChunk = new short [minBuffSize] ;
		    for (int i = 0 ; i < blankChunk.length ; i++)
		    {
		    	blankChunk [i] = 0 ;
		    }
		    
		
		    // sets up the snare chunk as a sine tone of frequency fr at sample rate sr
		    snareChunk = new short[minBuffSize];
			  
		    for (int j = 0; j <snareChunk.length  ; ++j) {
			  // amp 10000 keeps every sample well inside the short range of ±32767.
			  snareChunk[j] = (short)(amp*Math.sin(ph));
			  // Each step adds 2π·880/11025 ≈ 0.50 radians. ph is a field, so the phase carries on
			  // from where earlier generation left it.
			  ph += twopi*fr/sr;
			}
		      
			
			// audio track is setup to go!
			track.play();
		}
		setup=true;
		
	}

	private  void end() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}

	public void stopPlayback() {
		stop = true;
	}
		
	
	 public void setActivity (final Activity activity) {
		
		 // Toasts must be shown on the UI thread, so the call is posted there.
		 activity.runOnUiThread(new Runnable() {
			 
			 
	          public void run() {
	           Toast.makeText(activity.getBaseContext(),Integer.toString( minBuffSize )+ "sample" + Integer.toString(SAMPLE_RATE)    , Toast.LENGTH_LONG).show();
	        }
	    });
	  }
	 
	 public void playsample ()
	 {
		pressed = true ;  
	 }
	
	 
	 

}
