package sound;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import nz.co.ma.drum_r.EngineData;

public class SoundPlayer {

	private final SoundPool soundPool;
	/**
	 * Static fields are shared by all instances; each constructor replaces mgr.
	 */
	private static AudioManager mgr = null;
	private final HashMap<Integer, Integer> soundMap;
	private static float playBackVolume;
	private static float deviceVolume;
	private static float streamVolumeCurrent;
	private static float streamVolumeMax;
	private final Random rand;
	private final EngineData myEngineData;
	private final Context myContext;
	private float playbackPitch;
	private AssetManager aMan;

	public SoundPlayer(Context context, EngineData engineData) {
		//Setup audio management stuff
		mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		rand = new Random();
		myEngineData = engineData;
		myContext = context;
		// At most 30 streams play at once.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap<Integer, Integer>();
		soundIds = new ArrayList<String>();
	}

	private final ArrayList<String> soundIds;
	private boolean soundThere;

	public void addSound(String soundFile) {
		//test if sound is already there
		soundThere = false;
		for (int i = 0; i < soundIds.size(); i++) {
			if (soundIds.get(i).contentEquals(soundFile)) {
				soundThere = true;
			}
		}
		if (!soundThere) {
			//add sound
			if (soundFile.contains("/")) {

				// Keys start at -1.
				soundMap.put(soundMap.size() - 1,
						soundPool.load(soundFile, 1));
			}
			else {
				final int sound_id = myContext.getResources().getIdentifier(soundFile, "raw", myContext.getPackageName());
				soundMap.put(soundMap.size() - 1,
						soundPool.load(myContext, sound_id, 1));
			}
			// findID maps list position i to pool id i+1, so this list must stay in load order.
			soundIds.add(soundFile);
		}
	}
	private int playedSound;

	public void playSound(String drumName, float primary, float secondary,
						  float center, boolean pitchAd, boolean random,
						  float volume, float sensitivity, float tuning, String stackName) {
		//check to see if sound is there, if not it adds it.
		if (stackName == null) {
			addSound(drumName);
		}

		//Adjusts volume to changes in deviceVolume
		streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		deviceVolume = streamVolumeCurrent / streamVolumeMax;


		// Sensitivity blends a flat level with hit strength. Sensitivity 0 gives volume.
		// Sensitivity 1 with primary 0.4 and secondary 0.2 gives 0.65×volume.
		playBackVolume = ((float) (1 - sensitivity + sensitivity * (primary * 1.25 + secondary * 0.75)) * volume);
		if (playBackVolume > 1) playBackVolume = 1;

		//alter pitch if Pitch adjust is on.
		if (pitchAd)
			playbackPitch = ((float) (0.9 + (center) * 0.2));
		else playbackPitch = 1;
		// Tuning 0.5 leaves pitch unchanged; each 0.1 shifts it by 0.03.
		playbackPitch = (float) (playbackPitch - 0.15 + (tuning * 0.3));

		//calculate slight random variation in volume and pitch
		if (random) {
			// Random variation only lowers pitch and volume, by up to 0.2.
			playbackPitch = (float) (playbackPitch - 0.2 + (rand.nextFloat() * 0.2));
			playBackVolume = (float) (playBackVolume - 0.2 + (rand.nextFloat() * 0.2));
		}

		//if recording add to hit stack
		if ((stackName != null) && (EngineData.myHitStack.getRecording())) {
			EngineData.myHitStack.hit(drumName, playBackVolume, playbackPitch, stackName);
		}

		//final rendered playback volume -- respects media volume
		soundPool.play(findID(drumName), playBackVolume * deviceVolume, playBackVolume * deviceVolume, 1, 0, playbackPitch);
	}

	//helper method, finds the id of the sound you want to play
	private int findID(String drumName) {
		for (int i = 0; i < soundIds.size(); i++) {
			if (soundIds.get(i).contentEquals(drumName)) {
				return i + 1;
			}
		}
		// 1000 is returned when no loaded name matches.
		return 1000;
	}

	//overloaded method
	public void playSound(String drumName, float volume, float pitch) {
		streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		deviceVolume = streamVolumeCurrent / streamVolumeMax;
		soundPool.play(findID(drumName), deviceVolume * volume, deviceVolume * volume, 1, 0, pitch);
	}
}
