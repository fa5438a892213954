/*
 * Holds a category's id, title and type, fixed at construction; being Serializable, it can be put
 * into a Bundle or Intent as it is.
 */
package com.music.app.domain;

import java.io.Serializable;

/**
 * A course category of the filter screen.
 */
public class Category implements Serializable {
	private String id;
	private String title;
	private int type;

	public Category(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
