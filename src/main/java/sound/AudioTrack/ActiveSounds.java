/*
 * Records one triggered sound: its sample name, volume, pitch, and the range of chunk numbers
 * during which it plays.
 */
package sound.AudioTrack;

public class ActiveSounds {

	String name ;
	private final float volume ;
	private final float pitch ;
	/**
	 * ProcessSound sets startChunk to its chunk counter when the sound is added, and sets endChunk
	 * to that value plus the sample's whole-chunk count.
	 */
	public double startChunk ;
	public double endChunk ;
	
	
	public ActiveSounds (String Name , float Volume , float Pitch , double start , double end)
	{
		name = Name ;
		volume = Volume ;
		pitch = Pitch ;
		startChunk = start ;
		endChunk = end ;
	}
	
}
