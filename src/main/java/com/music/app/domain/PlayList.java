package com.music.app.domain;

/**
 * A row of table playlist or playrecord. people_head holds the joined heads, or "1"/"2" (audio or
 * video unit) for a play record.
 */
public class PlayList {
	private String courseId;
	private String img;
	private String title;
	private String sub_title;
	private String introducation;
	private String people_head;
	private String people_name;

	public PlayList(String courseId, String img, String title,
			String sub_title, String introducation, String people_head,
			String people_name) {
		this.courseId = courseId;
		this.img = img;
		this.title = title;
		this.sub_title = sub_title;
		this.introducation = introducation;
		this.people_head = people_head;
		this.people_name = people_name;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public String getIntroducation() {
		return introducation;
	}

	public String getPeople_head() {
		return people_head;
	}

	public String getPeople_name() {
		return people_name;
	}
}
