/*
 * Stand-in for LibVLC's Media: a location, and its length, read from the header of a WAV file or
 * the frames of an AMR-NB one, local or streamed, where it can be, else a nominal three minutes.
 */
package org.videolan.libvlc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URL;

public class Media {
	static final long NOMINAL_LENGTH = 180000;
	/** The bytes after the header byte of an AMR-NB frame, by its mode. */
	private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	final String mrl;
	final long length;

	public Media(LibVLC libVLC, String mrl) {
		this.mrl = mrl;
		this.length = readLength(mrl);
	}

	private static long readLength(String mrl) {
		if (mrl == null || !(mrl.startsWith("file:") || mrl.startsWith("http"))) {
			return NOMINAL_LENGTH;
		}
		try {
			DataInputStream in = new DataInputStream(mrl.startsWith("file:") ? new FileInputStream(URI.create(mrl).getPath())
					: new URL(mrl).openStream());
			try {
				byte[] header = new byte[12];
				in.readFully(header);
				if (new String(header, 0, 6, "US-ASCII").equals("#!AMR\n")) {
					// 20 ms a frame; each frame's header byte tells its mode, and so its size
					DataInputStream frames = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(header, 6, 6), in));
					long count = 0;
					for (int mode; (mode = frames.read()) >= 0; count++) {
						frames.skipBytes(AMR_FRAME_BYTES[(mode >> 3) & 15]);
					}
					return count * 20;
				}
				if (!new String(header, 0, 4, "US-ASCII").equals("RIFF")) {
					return NOMINAL_LENGTH;
				}
				long byteRate = 0;
				while (true) {
					byte[] id = new byte[4];
					in.readFully(id);
					long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
					String chunk = new String(id, "US-ASCII");
					if (chunk.equals("fmt ")) {
						in.skipBytes(8);
						byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
						in.skipBytes((int) size - 12);
					} else if (chunk.equals("data")) {
						return byteRate == 0 ? NOMINAL_LENGTH : size * 1000 / byteRate;
					} else {
						in.skipBytes((int) size);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return NOMINAL_LENGTH;
		} catch (IllegalArgumentException e) {
			return NOMINAL_LENGTH;
		}
	}
}
