package com.music.app.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a person's column; its courses are loaded when it is first opened.
 */
public class Folder {
	private String c_id;
	private String c_title;
	private int count;
	private List<Course> courseList = new ArrayList<Course>();

	public Folder(String c_id, String c_title, int count) {
		this.c_id = c_id;
		this.c_title = c_title;
		this.count = count;
	}

	public String getC_id() {
		return c_id;
	}

	public String getC_title() {
		return c_title;
	}

	public int getCount() {
		return count;
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}
}
