package com.music.app.domain;

import com.music.app.weiget.SearchListView;

/**
 * A teacher or famous person, as a course lists them and as a search result.
 */
public class People implements SearchListView.SearchResult {
	protected String id;
	protected String name;
	protected String headImg;
	protected int type;
	protected int attribute;

	public People(String id, String name, String headImg, int type,
			int attribute) {
		this.id = id;
		this.name = name;
		this.headImg = headImg;
		this.type = type;
		this.attribute = attribute;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public int getType() {
		return type;
	}

	public int getAttribute() {
		return attribute;
	}
}
