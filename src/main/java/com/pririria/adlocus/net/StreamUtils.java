/*
 * Reads a stream to its end in 8192-byte chunks into one array; returns null for a null stream or
 * on an IOException, and leaves closing to the caller.
 */
package com.pririria.adlocus.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static byte[] readAll(InputStream stream) {
		byte[] buffer = null;
		if(stream != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] readBuffer = new byte[8192];
			try {
				int size;
				while((size = stream.read(readBuffer, 0, readBuffer.length)) != -1) {
					data.write(readBuffer, 0, size);
				}
				buffer = data.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

}
