package sound.AudioTrack;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import nz.co.ma.drum_r.EngineData;

public class ProcessSound extends Thread{
	
	private short[] tempChunk ; // the chunk currently being processed
	private int chunkSize ;
	private boolean stop;
	private final EngineData myEngineData ;
	public volatile short [] processedChunk ;
	
	private short [] blankChunk ;
	/**
	 * currentChunk starts one ahead of finishedChunk, so the first pass produces a chunk.
	 */
	volatile double currentChunk = 1 ;
	volatile double finishedChunk = 0 ;
	
	// a sort of "copy" of engine data specifically for processing a sample
	public ArrayList<String> soundNames;
	public ArrayList<short [] > samplesFullData;
	// Sounds are added from another thread while this one reads the list.
	public CopyOnWriteArrayList<ActiveSounds> myActiveSounds = new CopyOnWriteArrayList<ActiveSounds>();

	
	ProcessSound (EngineData myEngine)
	{
		myEngineData = myEngine ;
		
	}
	public void run() {
		//start a loop 
		while(!stop){
			
			processChunk();
			
		}
		if (stop){
			System.out.println("Detected stop");
		}
	}
	
	private void processChunk()
	{
		// Work happens only after incrementChunk moves currentChunk past finishedChunk. Otherwise
		// this thread spins without producing anything.
		if (finishedChunk < currentChunk ) // only when the sample needs to be updated 
		{
			// The block needs an active sound, and only the most recently added one is read.
			if(myActiveSounds.size() > 0 ) // should check here for when is needs to end too 
			{
				
				boolean blank = true ; 
				 // takes the current chunk out of the last playing sample 
				if (finishedChunk > myActiveSounds.get(myActiveSounds.size()-1).startChunk)
						{
					
					
						}
				if (finishedChunk < myActiveSounds.get(myActiveSounds.size()-1).endChunk)
				{
					tempChunk = new short [getChunkSize()];
				short[] fullSampleSingular = getFullSample(myActiveSounds.get(myActiveSounds.size()-1).name);
				Log.d("ProcessSound" , "chunkinSample"+(finishedChunk - myActiveSounds.get(myActiveSounds.size()-1).startChunk));
				
				
				// This is the chunk offset into the sample. For example, finishedChunk 5 and
				// startChunk 3 give 2, which reads sample indices 32 to 47 at chunk size 16.
				double chunkNum = finishedChunk - myActiveSounds.get(myActiveSounds.size()-1).startChunk ;
			
				Log.d("ProcessSound" , "finishedChunk" + finishedChunk);
				for (int i = 0 ; i < tempChunk.length ; i++)
					{
					// todo// fix this to be propper 
					if ((chunkNum*getChunkSize()+i) < fullSampleSingular.length)
					{
						// Chunk zero is the sample's start, so it is read too.
						if (chunkNum >= 0)
						{
						tempChunk[i] = fullSampleSingular[(int) (chunkNum*getChunkSize()+i)];
						}
					}
					else
					{
						// Reads past the sample's end are padded with silence.
						tempChunk[i] = 0 ; 
					}
				
				
					blank = false ; 
					}
				}
			if(blank == true){
				processedChunk =  blankChunk ;
				// increments the last finished chunk
				finishedChunk++;
			}
			else {
				processedChunk = tempChunk ;
				Log.d("ProcessSound" , "prepare real");
				// increments the last finished chunk
				finishedChunk++;
			}
			
			}
				
		}
	}
	
	private short[] getFullSample (String name)
	{
		short[] fullSample ;
			// get full data based on name
			for (int i = 0 ; i < soundNames.size() ; i++)
			{
				if (soundNames.get(i).contentEquals(name) )
				{
					Log.d("ProcessSound" , "match");
					fullSample = samplesFullData.get(i);
					return fullSample ;
				}
			}
			
			
		// Returns null when no name matches.
		return null ;
	}
	
	/**
	 * soundNames, samplesFullData and a nonzero chunk size must all be set before this is called.
	 */
	public void addActiveSound (String Name , float Volume , float Pitch)
	{
		int totalChunks = getTotalChunks(Name);
		myActiveSounds.add(new ActiveSounds(Name , Volume , Pitch, currentChunk, currentChunk + totalChunks));
	}
	
	private int getTotalChunks (String name){
		for (int i = 0 ; i < soundNames.size() ; i++)
		{
			if (soundNames.get(i).contentEquals(name) )
			{
				Log.d("ProcessSound" , "samplesFullData.get(i).length / getChunkSize()" + samplesFullData.get(i).length / getChunkSize() );
				// Integer division drops a trailing partial chunk, so 100 samples at chunk size 16
				// give 6 chunks.
				return samplesFullData.get(i).length / getChunkSize() ;
			}
		}
		return 0;
	}
	
	public short [] getChunk	()
	{
		
		// TODO method for delivering the most up to date
		// processed sample chunk
		return processedChunk;
	}
	public void incrementChunk ()
	{
		
		currentChunk = currentChunk +1 ;
	
	}
	public int getChunkSize() {
		return chunkSize;
	}
	/**
	 * This must run before processing, because it allocates the zeroed chunks that getChunk and
	 * blank output return.
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
		processedChunk = new short[chunkSize];
		blankChunk = new short [chunkSize];
		for (int i = 0 ; i <processedChunk.length ; i++)
		{
			processedChunk[i] = 0 ;
			blankChunk[i] =0 ;
		}
	}
	
}
