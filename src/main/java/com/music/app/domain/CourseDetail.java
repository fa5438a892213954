package com.music.app.domain;

import java.util.List;

/**
 * A course with its introduction, people and lessons, as the course page shows it and table
 * coursedetail keeps it.
 */
public class CourseDetail {
	private String id;
	private String title;
	private int c_id;
	private String pic;
	private String introduction;
	private String sub_title;
	private int type;
	private int is_expense;
	private String c_title;
	private int is_collect;
	private List<People> peopleList;
	private List<Lesson> lessonList;

	public CourseDetail(String id, String title, int c_id, String pic,
			String introduction, String sub_title, int type, int is_expense,
			String c_title, int is_collect, List<People> peopleList,
			List<Lesson> lessonList) {
		this.id = id;
		this.title = title;
		this.c_id = c_id;
		this.pic = pic;
		this.introduction = introduction;
		this.sub_title = sub_title;
		this.type = type;
		this.is_expense = is_expense;
		this.c_title = c_title;
		this.is_collect = is_collect;
		this.peopleList = peopleList;
		this.lessonList = lessonList;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getC_id() {
		return c_id;
	}

	public String getPic() {
		return pic;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getType() {
		return type;
	}

	public String getSub_title() {
		return sub_title;
	}

	public int getIs_expense() {
		return is_expense;
	}

	public String getC_title() {
		return c_title;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public List<People> getPeopleList() {
		return peopleList;
	}

	public List<Lesson> getLessonList() {
		return lessonList;
	}

	/**
	 * Heads joined with a trailing comma, as the play list stores them: "a,b,".
	 */
	public String getPeopleHead() {
		String result = "";
		for (People people : peopleList) {
			result += people.getHeadImg() + ",";
		}
		return result;
	}

	/**
	 * Same joining rule as Course.getPeopleName: space-separated and trimmed.
	 */
	public String getPeopleName() {
		String result = "";
		for (People people : peopleList) {
			result += people.getName() + " ";
		}
		return result.trim();
	}
}
