package com.music.app.domain;

import java.util.List;

/**
 * Recordings made at the same time, under one header. state 1 is a local section, 2 an uploaded
 * one.
 */
public class RecordSection {
	private int state;
	private List<RecordInfo> infos;
	private long time;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<RecordInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<RecordInfo> infos) {
		this.infos = infos;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
