/*
 * Carries one download's source, destination and display fields, which the caller sets, and its
 * progress fields, which only the manager in this package writes. Equality and hash use only
 * srcUri and destUri, so the manager's active map and database rows treat any two requests with
 * the same pair as one download.
 */
package com.music.app.download;

/**
 * One download: where it comes from, where it goes, what the lists show of it, and how far it
 * has got. Two requests for the same source and destination are equal.
 */
public class DownloadRequest {
	private String srcUri;
	private String destUri;
	private String title;
	private String name;
	private String pic;
	private String extraValue;
	/**
	 * volatile because a pool thread writes these while the main thread reads them for listeners
	 * and lists.
	 */
	volatile long totalSize;
	volatile long downloadSize;
	volatile String speed = "0KB/s";
	volatile String downloadStatus = DownloadManager.STATUS_IDLE;

	/**
	 * Neither uri may be null, since equals and hashCode call methods on both.
	 */
	public DownloadRequest(String srcUri, String destUri) {
		this.srcUri = srcUri;
		this.destUri = destUri;
	}

	public String getSrcUri() {
		return srcUri;
	}

	public String getDestUri() {
		return destUri;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public String getSpeed() {
		return speed;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadRequest)) {
			return false;
		}
		DownloadRequest other = (DownloadRequest) o;
		return srcUri.equals(other.srcUri) && destUri.equals(other.destUri);
	}

	@Override
	public int hashCode() {
		return srcUri.hashCode() * 31 + destUri.hashCode();
	}
}
