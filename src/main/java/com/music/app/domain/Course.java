/*
 * Holds one course as it is shown in lists and detail pages, with its ids, titles, image links,
 * pricing and category flags, and its teachers. It implements SearchListView.SearchResult so
 * courses can appear as search results, and FavoriteCourse extends it with a favorite id.
 */
package com.music.app.domain;

import com.music.app.weiget.SearchListView;

import java.util.ArrayList;
import java.util.List;

public class Course implements SearchListView.SearchResult{

	protected String courseId;
	protected String title;//名称
	protected int c_id;//课程分类ID
	protected String pic;//列表页图片
	protected int type;//课程类型:0免费；1 收费；
	protected String sub_title;//详情页副标题
	protected int is_expense;//0收费；1免费；
	protected String c_title;//分享标题
	protected String type_name;//收费显示文字
	protected String url;//分享链接
	protected String pic_lesson;
	protected int type_l;//是否与0限免；1收费；
	protected int type_c;//课程分类： 0音乐课程；1影视课程；
	protected List<People> peopleList = new ArrayList<People>();//老师
	
	
	
	/**
	 * Sets every field except type_c, which stays 0 until setType_c is called. The given teacher
	 * list replaces the default empty list, so a null list makes getPeopleName and the grid's
	 * author text throw a NullPointerException.
	 */
	public Course(String id, String title, int c_id, String pic, int type,
			String sub_title, int is_expense, String c_title,
			String type_name, String url, String pic_lesson, int type_l,
			List<People> peopleList) {
		super();
		this.courseId = id;
		this.title = title;
		this.c_id = c_id;
		this.pic = pic;
		this.type = type;
		this.sub_title = sub_title;
		this.is_expense = is_expense;
		this.c_title = c_title;
		this.type_name = type_name;
		this.url = url;
		this.pic_lesson = pic_lesson;
		this.type_l = type_l;
		this.peopleList = peopleList;
	}
	
	public String getId() {
		return courseId;
	}
	public void setId(String id) {
		this.courseId = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getC_id() {
		return c_id;
	}
	public void setC_id(int c_id) {
		this.c_id = c_id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSub_title() {
		return sub_title;
	}
	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}
	public int getIs_expense() {
		return is_expense;
	}
	public void setIs_expense(int is_expense) {
		this.is_expense = is_expense;
	}
	public String getC_title() {
		return c_title;
	}
	public void setC_title(String c_title) {
		this.c_title = c_title;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPic_lesson() {
		return pic_lesson;
	}
	public void setPic_lesson(String pic_lesson) {
		this.pic_lesson = pic_lesson;
	}
	
	public int getType_l() {
		return type_l;
	}
	public void setType_l(int type_l) {
		this.type_l = type_l;
	}
	/**
	 * Returns the list itself, so a caller that changes it changes this course.
	 */
	public List<People> getPeopleList() {
		return peopleList;
	}
	
	/**
	 * Adds a space after each name and trims the last one; for example, teachers A and B give "A
	 * B", and no teachers gives an empty string.
	 */
	public String getPeopleName(){
		String result="";
		for (People people : peopleList) {
			result+=people.getName()+" ";
		}
		return result.trim();
	}
	
	public int getType_c() {
		return type_c;
	}
	public void setType_c(int type_c) {
		this.type_c = type_c;
	}
	
}
