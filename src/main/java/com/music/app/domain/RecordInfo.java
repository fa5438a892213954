/*
 * Holds one recording for a list row. The constructor fixes the path, icon and creation time,
 * while title, subtitle, edit mode, upload and link data, score and the playback fields are set
 * later through setters. Fields the constructor does not take start at Java defaults: null
 * strings, false flags, and zero score, state and progress.
 */
package com.music.app.domain;

/**
 * One recording: a local file (table record_info) or an uploaded work from the server, with the
 * playing state its row shows.
 */
public class RecordInfo {
	private String filePath;
	private String title;
	private String subTitle;
	private String iconUrl;
	/**
	 * isEdit is the only flag given at construction; setEdit changes it afterwards.
	 */
	private boolean isEdit;
	private long time;
	private String totalTime;
	private String linkId;
	private String shareUrl;
	private boolean isUpload;
	private boolean status;
	/**
	 * Stays 0.0 until setScore is called.
	 */
	private double score;
	/**
	 * state, current and currentTime live on the item rather than in a view, so a row that is
	 * drawn again shows the values last set here.
	 */
	private int state;
	private float current;
	private String currentTime;

	public RecordInfo(String filePath, String title, String subTitle,
			String iconUrl, boolean isEdit, long time, String totalTime) {
		this.filePath = filePath;
		this.title = title;
		this.subTitle = subTitle;
		this.iconUrl = iconUrl;
		this.isEdit = isEdit;
		this.time = time;
		this.totalTime = totalTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public long getTime() {
		return time;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getCurrent() {
		return current;
	}

	public void setCurrent(float current) {
		this.current = current;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
}
