/*
 * Stand-in for LibVLC's MediaList: the media that playIndex chooses from.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
	final ArrayList<Media> items = new ArrayList<Media>();

	public void clear() {
		items.clear();
	}

	public void add(Media media) {
		items.add(media);
	}
}
