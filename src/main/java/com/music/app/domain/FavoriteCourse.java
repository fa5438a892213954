/*
 * A course that also carries fid, the id of its favorite entry; the remaining arguments pass
 * unchanged and in the same order to the Course constructor, so type_c again starts at 0.
 */
package com.music.app.domain;

import java.util.List;

public class FavoriteCourse extends Course{
	//收藏id
	private String fid;

	public FavoriteCourse(String fid,String id, String title, int c_id, String pic, int type,
			String sub_title, int is_expense, String c_title,
			String type_name, String url, String pic_lesson, int type_l,
			List<People> peopleList) {
		super(id, title, c_id, pic, type, sub_title, is_expense, c_title, type_name,
				url, pic_lesson, type_l, peopleList);
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
	
}
