package com.music.app.domain;

/**
 * One usage row of table log: which screen (Constants.LOG_INTERFACE_n), when it was entered and
 * left, and the course it showed. name and start_times are not set by the constructor.
 */
public class Log {
	private int mainnterface;
	private long currenttimestamp;
	private long leavetimestam;
	private String name;
	private String title;
	private String courseId;
	private int number;
	private int type;
	private int start_times;

	public Log(int mainnterface, long currenttimestamp, long leavetimestam,
			String title, String courseId, int number, int type) {
		this.mainnterface = mainnterface;
		this.currenttimestamp = currenttimestamp;
		this.leavetimestam = leavetimestam;
		this.title = title;
		this.courseId = courseId;
		this.number = number;
		this.type = type;
	}

	public int getMainnterface() {
		return mainnterface;
	}

	public long getCurrenttimestamp() {
		return currenttimestamp;
	}

	public long getLeavetimestam() {
		return leavetimestam;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public int getStart_times() {
		return start_times;
	}
}
