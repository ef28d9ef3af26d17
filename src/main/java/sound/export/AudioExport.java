package sound.export;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import nz.co.ma.drum_r.EngineData;
import nz.co.belrilix.android.newagedrumsBeta.R;

import promotion.AppStoreHelper;

import sound.HitStack;

/**
 * Mixes the HitStack hits into one mono 16-bit 44100 Hz track, streams it to an AudioTrack and
 * writes it out as a WAV file.
 */
public class AudioExport{
	
	private final ArrayList<String> differentSampleNames = new ArrayList<String>();
	private final ArrayList<short[]> samplesFullData = new ArrayList<short[]>();
	public final SoundFeederThread mySoundFeederThread;
	
	
	/**
	 * These fields are static, so one AudioTrack and buffer size are shared by every instance.
	 */
	private static byte[] toByteArray;
	private static AudioTrack at;//audioTrack object
	private static int buffersize;
	private static Thread myPreparethread;
	
	
	private PrepareSong prepSong;
	private boolean sucess, playback, share, save;
	private ProgressDialog myProg;
	private String fileName;
	private final HitStack myHitstack;	
	private File newWavfileLoc;
	private final int sampleRate=44100;
	public boolean prepare;
	private final int minBufferSize;
	private String message;
	private boolean terminate;
	private Context myContext;
	private short[] buffer;
	private short[] mainTrack;
	private long currentBytes;
	private Object mExternalStorageAvailable;
	private FileOutputStream fileos;
	
	private Thread speakerThread_;

protected class PrepareSong extends AsyncTask<Void, Integer, Void>{


	@Override
	protected Void doInBackground(Void... params) {
		
		android.util.Log.d("Audio Export - PrepareSong", "about to export");
		prepare();
		export();
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		 // playBack() allocates a fresh buffer, so dropping it here does not block later playback.
		 buffer = null;//dont need anymore
		myProg.dismiss();
		// playBack() feeds the whole song before it returns, so it runs off the UI thread.
		if(playback)
			new Thread(new Runnable() {
				public void run() {
					playBack();
				}
			}).start();

		if(message!=null)
			Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show();

		
				
	}	
}
	
	public AudioExport(HitStack myHitStack, Context context) {		
		myContext=context;
		myHitstack =myHitStack;
		// getMinBufferSize returns bytes, but the value is used below as a count of shorts.
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
		mySoundFeederThread=new SoundFeederThread();
		// The feeder thread starts at once; if nothing is playing it pauses and its loop ends.
		mySoundFeederThread.start();
		buffersize=minBufferSize;
		buffer= new short[buffersize];
	}
	

	/**
	 * Setup parameters for exporting a song. Will not playback
	 * @param newFileName
	 * @param myProg
	 * @param toShare
	 * @param processing
	 */
	public void setup(String newFileName, ProgressDialog myProg, boolean toShare, String processing){
		fileName=newFileName;
		share=toShare;
		this.myProg=myProg;
		this.myProg.incrementProgressBy(1);
		this.myProg.setIndeterminate(false);
		this.myProg.setTitle(processing);
		this.myProg.show();
		Log.d("AudioExport", "Setup");
	}
	
	/**
	 * The track is rebuilt from scratch; the file is written only when external storage is
	 * mounted.
	 */
	public void export(){
		createEmptyArray();	
		createSampleArrays();
		addHits();
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			saveFile();
		}
		else{
			Log.d("AudioExport", "SD Card not accessable");
		}
	}
	
	public void prepare(){
		Log.d("AudioExport", "prepared3");
		createEmptyArray();	
		Log.d("AudioExport", "prepared4");
		createSampleArrays();
		Log.d("AudioExport", "prepared4");
		addHits();

		prepare=false;
		Log.d("AudioExport", "prepared");
	}



	private void saveFile() {
		// the location of the file
		newWavfileLoc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) +"/" + fileName + ".wav");	
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		
		try{
			path.mkdirs();
		}catch(Exception e){
			Log.w("ExternalStorage", "Error writing " + e);
		}
		
		Log.d("AudioExport", " file location " + newWavfileLoc);
		
		int myFormat = 1;         
		long mySubChunk1Size = 16;
		long myChannels = 1;
		long mySampleRate = sampleRate;
		int myBitsPerSample = 16;
		// 44100 * 1 * 16 / 8 = 88200 bytes per second; block align is 2 bytes.
		long myByteRate = mySampleRate * myChannels * myBitsPerSample/8;
		int myBlockAlign = (int) (myChannels * myBitsPerSample/8);
		short[] myData=mainTrack;
		long myDataSize = myData.length;
		// Each mono 16-bit sample takes 2 bytes, so the data size is twice the sample count.
		long myChunk2Size = myDataSize * myChannels * myBitsPerSample/8;
		// The 36 counts the header bytes after the RIFF size field up to the data chunk's content.
		long myChunkSize = 36 + myChunk2Size;   

		DataOutputStream outFile = null;
		try {
			OutputStream os = new FileOutputStream(newWavfileLoc);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			outFile = new DataOutputStream(bos);

			outFile.writeBytes("RIFF");                                 // 00 - RIFF
			outFile.write(intToByteArray((int)myChunkSize), 0, 4);      // 04 - how big is the rest of this file?
			outFile.writeBytes("WAVE");                                 // 08 - WAVE
			outFile.writeBytes("fmt ");                                 // 12 - fmt 
			outFile.write(intToByteArray((int)mySubChunk1Size), 0, 4);  // 16 - size of this chunk
			outFile.write(shortToByteArray((short)myFormat), 0, 2);     // 20 - what audio format? 1=PCM
			outFile.write(shortToByteArray((short)myChannels), 0, 2);   // 22 - mono or stereo? 1 or 2?  (or 5 or ???)
			outFile.write(intToByteArray((int)mySampleRate), 0, 4);     // 24 - samples per second (numbers per second)
			outFile.write(intToByteArray((int)myByteRate), 0, 4);       // 28 - bytes per second
			outFile.write(shortToByteArray((short)myBlockAlign), 0, 2); // 32 - # of bytes in one sample, for all channels
			outFile.write(shortToByteArray((short)myBitsPerSample), 0, 2);  // 34 - how many bits in a sample(number)?  usually 16 or 24
			outFile.writeBytes("data");                                 // 36 - data
			outFile.write(intToByteArray((int)myChunk2Size), 0, 4);     // 40 - how big is this data chunk
			int percentage=0;
			// With fewer than 100 samples, segment is 0 and the bar stays at 0.
			int segment =  myData.length/100;
			myProg.setMax(myData.length);
			for(int i = 0; i < myData.length; i++){// write the wav file per the wav file format
				if(i>percentage*segment){
					percentage++;
					myProg.setProgress(percentage*segment);
				}

				toByteArray = shortToByteArray(myData[i]);

				for(int j=0;j<toByteArray.length;j++) 
					outFile.write(toByteArray[j]);

			}

			outFile.close();
			bos.close();
			os.close();	
			sucess=true;
			message="Successfully saved file: ";
			message+=fileName+".wav";				
			Log.d("AudioExport", "try to make toast");
			//Runs on UI thread to create toast
			((Activity) myContext).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					if(!share)
						Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show();
					myProg.dismiss();
				}
			});

			// The share chooser opens only after the file is fully written and closed.
			if(share){
				startShareIntent();
			}

		} catch (Exception e) {
			

			message="error occurred while saving file: "+e.getMessage();
			Log.e("Exception", "error occurred while saving file: "+e.getMessage());
			try {
				if (outFile != null)
					outFile.close();
			} catch (IOException closing) {
			}
			((Activity) myContext).runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show();
					myProg.dismiss();
				}
			});

		}

	}

	private void startShareIntent(){
		//Create new intent to start share menu
		Log.d("AudioExport", "start share intent");
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		//add saved file 
		Uri u = Uri.fromFile(newWavfileLoc);					
		myHitstack.savedFiles.add(newWavfileLoc);
		
		String madewith = fileName+ " " +myContext.getString(R.string.made_with);
		madewith+= " ";
		if(!AppStoreHelper.getStoreSimpleName().contentEquals("china"))
			madewith+=AppStoreHelper.getAppURL();
		
		if(Locale.getDefault().getLanguage().contentEquals("en")&&AppStoreHelper.getAppURL()==null)
			madewith+= myContext.getResources().getString(R.string.app_name);
		
		shareIntent.setType("audio/wav");
		shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
		shareIntent.putExtra(Intent.EXTRA_TEXT, madewith);
		
		Log.d("Audio Export", "try to show");
		shareIntent.putExtra(Intent.ACTION_ATTACH_DATA, madewith);
		Log.d("AudioExport", "start share intent2");
		((Activity) myContext).startActivityForResult(Intent.createChooser(shareIntent,"SHARE FILE"),1235);
		Log.d("AudioExport", "start share intent 3");
	}


	/**
	 * Little-endian as RIFF requires: 0x12345678 becomes 78 56 34 12.
	 */
	private static byte[] intToByteArray(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) (i & 0xFF);
		b[1] = (byte) ((i >> 8) & 0xFF);
		b[2] = (byte) ((i >> 16) & 0xFF);
		b[3] = (byte) ((i >> 24) & 0xFF);
		return b;
	}

	public static byte[] shortToByteArray(short data) {
		// The masks keep only the low byte of each half after sign extension: -2 gives FE FF.
		return new byte[]{(byte)(data & 0xff),(byte)((data >>> 8) & 0xff)};
	}


	private void addHits(){
		short[] temp;
		for (int i = 0; i < myHitstack.hits.size(); i++) {				
			// The value runs from 0 to just under 100, matching setMax(100) used while preparing.
			float percentage = (float) (((double)i/myHitstack.hits.size())*100.0);				
			myProg.setProgress((int)percentage);					
			for (int n = 0; n < differentSampleNames.size(); n++) {
				// samplesFullData is indexed in step with differentSampleNames, so the matching n
				// selects the decoded sample.
				if (myHitstack.hits.get(i).soundName.contentEquals(differentSampleNames.get(n))) {//find the loaded sample for this hit
					temp = AudioExportHelper.modPitchVol(samplesFullData.get(n),
							myHitstack.hits.get(i).pitch,
							myHitstack.hits.get(i).volume);					
					long startTime = myHitstack.hits.get(i).startTime;

					addtoMainTrack(startTime, temp);
				}					
			}
		}
	}

	private void addtoMainTrack(long startT, short[] temp){


		// Hits from 0 ms on are mixed.
		if(startT>=0){
			// get start position in samples
			double startImpactDouble = sampleRate*startT/1000.0;
			int startImpact = (int) startImpactDouble;

			int newByte = 0;
			float newByteFloat;
			float mainTrackByte;
			float mainTrackValueFactor = 0.5f;// factor to lower the value of the other tracks by to prevent clipping	
			short sum;
			float sumFloat = 0;
			//get old value from original song at place of new hit
			int delaySamples = 100;//delay in samples so any errors will be not so bad
			// Hit sample n is written at startImpact+delaySamples+n-1 and the loop stops at
			// startImpact+temp.length, so the hit's first sample and its last 100 samples are not
			// mixed. Positions past the end of mainTrack are skipped.
			for (int i = startImpact+delaySamples; i < temp.length+startImpactDouble; i++) {					
				newByte++;//add to the new byte array		
				newByteFloat = 0;
				mainTrackByte = 0;
				if (newByte < temp.length) {// make sure not to go over size of
					// original array
					if(newByte > 0){
						if(temp[newByte]!=0)
							newByteFloat = temp[newByte]/32768f;
					}
				}//end if
				//make sure not to run past the end of the main track
				if(i<mainTrack.length){
					if(mainTrack[i]!=0)
						mainTrackByte = mainTrack[i]/32768f;						
				}//end if

				// The new hit is halved while the existing track keeps full level, then the sum is
				// clamped to [-1, 1].
				sumFloat = (float) (newByteFloat*mainTrackValueFactor+mainTrackByte);//specify that attenuation of hits

				//if signal is overdriven we have to cap it
				if(sumFloat>1.0f)
					sumFloat=1.0f;
				if(sumFloat<-1.0f)
					sumFloat =-1.0f;				


				if(sumFloat!=0){
					// 1.0 times 32768 is one past Short.MAX_VALUE, so it is capped to 32767; -1.0
					// gives -32768, which fits.
					sum = (short) Math.min((int) (sumFloat*32768f), Short.MAX_VALUE);//get short back from float again
				}else
					sum = 0;

				if(i<mainTrack.length)
					mainTrack[i] = sum;
			}//end for temp.length
		}


	}	

	public void playBack(){
		Log.d("AudioExport", "size"+mainTrack.length);	
		buffersize=minBufferSize;
		buffer= new short[buffersize];	
		myHitstack.setPlaying(false);
		currentBytes = (long) ((myHitstack.getElapsedTime()/1000.0)*sampleRate);
		myHitstack.setPlaying(true);
		myHitstack.lastTime = System.currentTimeMillis();
		myHitstack.myEngineData.setPlayChange(true);//engine data even when not generating drums need to know if playing to stop time
		if(myHitstack.getRecording())
			myHitstack.startTime = System.currentTimeMillis();
		// pause() leaves stop true, so it must be reset here or run() would return at once.
		mySoundFeederThread.stop = false;
		// run() is called directly, not start(), so feeding happens on the caller's thread and
		// this returns only once the feeder loop ends.
		mySoundFeederThread.run();
		Log.d("AudioExport", "mySoundFeederThread Playback");
	}

	private void cleanupSound(){
		Log.d("AudioExport", "finishing Track");
		// Playback restarts from sample 0. The buffer is nulled only when a track existed.
		currentBytes = 0;
		if(at!= null){
			at.stop();//stop the AudioTrack
			at.release();//release it
			at = null;
			buffer=null;
		}
	}//end cleanup()

	private void fillBuffer(short[] data) {// the direct buffer from the sound card
		if(at== null){ 
			// The AudioTrack is created lazily on the first fill and reused until cleanupSound()
			// releases it.
			at=new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT, buffersize,AudioTrack.MODE_STREAM);
			at.play();

		}
		// The buffer is null after cleanupSound() or onPostExecute(); nothing is written until
		// playBack() allocates a new one.
		if(buffer!=null){
			for(int i=0;i< buffer.length;i++){					
				// Positions past the end of data keep whatever the buffer held before.
				if((int)(currentBytes+i)<data.length){//dont try to get from variable still out of range 			
					buffer[i]=(data[(int) (currentBytes+i)]);
				}//end if
			}//end for
			at.write(buffer, 0,buffer.length);//feed buffer to audio track
			currentBytes+=buffer.length;
			myHitstack.lastTime = System.currentTimeMillis();
			// Elapsed ms is currentBytes / 44.1: with a buffer of 4096, each write advances about
			// 92.9 ms.
			myHitstack.setElapsedTime((long) ((currentBytes/44100.0)*1000.0));
		}

	}//end fillbuffer

	private void createSampleArrays(){
		differentSampleNames.clear();
		samplesFullData.clear();
		// Clears any earlier mix so prepare() followed by export() does not layer hits twice.
		for(int i = 0; i<mainTrack.length;i++)
			mainTrack[i]=0;

		for(int i = 0; i<myHitstack.hits.size();i++){
			Log.d("Audio Export" , "%: "+ i+i/myHitstack.hits.size());
			int resID = myContext.getResources().getIdentifier(myHitstack.hits.get(i).soundName, "raw", myContext.getPackageName());
			InputStream sample = myContext.getResources().openRawResource(resID);

			if(differentSampleNames.size()==0){						
				differentSampleNames.add(myHitstack.hits.get(i).soundName);	
				try {
					samplesFullData.add(AudioExportHelper.sampleToShortArray(sample, true));
					Log.d("Audio Export", "Adding"+myHitstack.hits.get(i).soundName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				for(int n=0;n< differentSampleNames.size();n++){
					if(myHitstack.hits.get(i).soundName.contentEquals(differentSampleNames.get(n))){
						break;//shortcut if already sample is in arrays
					}//end if

					// A name is appended only after every existing entry has been compared without
					// a match.
					if(n==(differentSampleNames.size()-1)){
						differentSampleNames.add(myHitstack.hits.get(i).soundName);
						try {
							samplesFullData.add(AudioExportHelper.sampleToShortArray(sample, true));
							Log.d("Audio Export", "Adding"+myHitstack.hits.get(i).soundName);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;//now it will be in the list
					}//end if
				}//end for n	
			}//end if else size = 0				
			try {
				sample.close();
			} catch (IOException e) {
			}
		}//end for i	
	}//end set PCM arrays


	public static byte[] readBytes(InputStream inputStream) throws IOException {
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		// Reads until end of stream in 1024-byte chunks; the stream is left open.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}
	
	private void createEmptyArray(){

		
		//create  big enough array 
		//take total length of entire song work out what we need to add 

		
		mainTrack=null;
		// The last hit is treated as the latest one, so hits must be ordered by start time. An
		// empty hit list throws here.
		double trackLengthMillisecs = myHitstack.hits.get(myHitstack.hits.size()-1).startTime;
		// The 2.5 s tail is added only when the result stays under 16 s, or always for pro.
		if(trackLengthMillisecs+2500<16000||EngineData.isPro()){//if too long anyway no reason to add extra delay for recording at the end
			trackLengthMillisecs+=2500;
		}
		
		myHitstack.setTotalTime((long) trackLengthMillisecs);
		
		
		double tracklengthSec = trackLengthMillisecs/1000;
		Log.d("AudioExport", "tracklengthSec's"+tracklengthSec);
		// The variable counts samples, not bytes. With 10 s and a buffer of 4096: 441000 + 4096 =
		// 445096.
		double arrayLengthBytes = (((tracklengthSec*sampleRate)+buffersize));//add on length of buffer so we will not crash out at end of playback
		// Continuing that example: 445096 % 4096 = 2728, and 445096 + 2728 = 447824 samples.
		arrayLengthBytes=(arrayLengthBytes+arrayLengthBytes%buffersize);//pad by the remainder of the buffer size
		int tempArrayLength = (int) arrayLengthBytes;
		ActivityManager.MemoryInfo mi =  new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs=mi.availMem/(1024*1024);
		long threshold = mi.threshold/(1024*1024);
		Log.d("AudioExport", "Availible maxMemory"+Runtime.getRuntime().maxMemory()/(1024*1024));
		Log.d("AudioExport", "used"+getUsedMemorySize());
		Log.d("AudioExport", "want to create megs"+(2.0*arrayLengthBytes/1024/1024));
		
		mainTrack = new short[tempArrayLength];
		for(int i =0;i<mainTrack.length;i++)
			mainTrack[i]=0;
		// While preparing, addHits() reports percent; otherwise the bar counts samples.
		if(prepare)
			myProg.setMax(100);
		else
			myProg.setMax(mainTrack.length);

		
	}	
	
	public static long getUsedMemorySize() {

	    long freeSize = 0L;
	    long totalSize = 0L;
	    // Returns -1 if reading the Runtime figures throws.
	    long usedSize = -1L;

	    try {
	        Runtime info = Runtime.getRuntime();
	        freeSize = info.freeMemory();
	        totalSize = info.totalMemory();
	        usedSize = totalSize - freeSize;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return usedSize;
	}
	
	//total size of the data partition in bytes
    public static long getTotalMemory() {
        	    	File path = Environment.getDataDirectory();
        	    	StatFs stat = new StatFs(path.getPath());
        	    	long blockSize = stat.getBlockSize();
        	    	long availableBlocks = stat.getBlockCount();
        	    	// Total block count times block size gives the size of the whole data
        	    	// partition.
        	    	long Totalbytes= availableBlocks * blockSize;
            	    return Totalbytes;
    }

	public void prepareSong(ProgressDialog myProg, String title,
			String newFileName, boolean autoPlay, boolean toShare,
			boolean autoSave) {
		Log.d("AudioExport", "prepareSong"+title);
		this.myProg=myProg;
		this.myProg.incrementProgressBy(1);
		this.myProg.setIndeterminate(false);
		this.myProg.setTitle(title);
		this.myProg.show();
		
		// This must be true before the thread starts so its first pass prepares the track.
		prepare=true;
		fileName=newFileName;
		playback= autoPlay;
		share = toShare;
		save =autoSave;
		Log.d("AudioExport", "prepareSong2");
		// The first pass runs prepare(), which clears the prepare flag. The second pass plays
		// and/or saves, then ends the loop. export() rebuilds the track and runs only after
		// playBack() returns.
		myPreparethread = new Thread(new Runnable() {//prepares the song in the background, then plays and/or saves it
			
			@Override
			public void run() {
				boolean running = true;
			
				while(running){
					if(prepare){
						Log.d("AudioExport", "preparing");
						prepare();
					}else if(!prepare){
						Log.d("AudioExport", "prepard");
						if (!save){
							myProg.dismiss();
							Log.d("AudioExport", "dismissed prog");
						}
						if(playback){
							playBack();
							Log.d("AudioExport", "going to play");
						}
						running =false;
						if (save)
							export();
					}//end if				


				}//end while
			}// end run
		});
		
		myPreparethread.start();
	}
	
	public void setCurrentBytes(){
		currentBytes = (long) ((myHitstack.getElapsedTime()/1000.0)*sampleRate);
	}

	public void setContext(Activity activity) {
		myContext = activity;
		
	}
	
	//feeds the prepared track to the audio track while playing
	public class SoundFeederThread extends Thread{
		
		
		
		public boolean stop=false;
		
		@Override
		public void run() {
			
			while(!stop){
				while(myHitstack.getPlaying())
					fillBuffer(mainTrack);					
				// pause() sets stop, so the outer loop ends after the first pause.
				if(!myHitstack.getPlaying())//pause once playback stops
					pause();
			}//end while
		}
		
		//pause the streaming		
		public void pause(){
			stop = true;
			cleanupSound();
		}
		
}
}
