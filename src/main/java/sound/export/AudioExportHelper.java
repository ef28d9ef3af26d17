/*
 * Decodes 16-bit little-endian PCM bytes into signed samples, and makes resampled, volume-scaled
 * copies of them by linear interpolation.
 */
package sound.export;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns raw WAV sounds (PCM 16-bit little-endian, mono, 44100 Hz) into samples, and scales them by
 * volume and pitch for the mix.
 */
public class AudioExportHelper {

	private static final int WAV_HEADER = 44;

	static short[] sampleToShortArray(InputStream in, boolean skipHeader) throws IOException {
		byte[] bytes = AudioExport.readBytes(in);
		int start = skipHeader ? WAV_HEADER : 0;
		// Input shorter than the header gives an empty array, and an odd trailing byte is dropped:
		// 49 bytes with the header skipped give 2 samples.
		short[] samples = new short[Math.max(0, (bytes.length - start) / 2)];
		for (int i = 0; i < samples.length; i++) {
			int lo = bytes[start + 2 * i] & 0xff;
			// The high byte keeps its sign, so 0x34 followed by 0xFF gives 0xFF34, which is -204.
			int hi = bytes[start + 2 * i + 1];
			samples[i] = (short) ((hi << 8) | lo);
		}
		return samples;
	}

	/**
	 * Returns a new array, resampled by pitch (a playback rate: 2 is an octave up and half as
	 * long) with linear interpolation, and scaled by volume, clamped to 16 bits.
	 */
	static short[] modPitchVol(short[] sample, float pitch, float volume) {
		// Example: 10 samples at pitch 0.5 give 20, and i 19 reads position 9.5, halfway from
		// sample 9 toward 0, since there is no sample 10. n stays in range because i * pitch stays
		// below the length.
		short[] out = new short[(int) (sample.length / pitch)];
		for (int i = 0; i < out.length; i++) {
			double pos = i * (double) pitch;
			int n = (int) pos;
			double next = n + 1 < sample.length ? sample[n + 1] : 0;
			double value = (sample[n] + (next - sample[n]) * (pos - n)) * volume;
			out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
		}
		return out;
	}
}
