package com.music.app.domain;

/**
 * A person seen as a favourite. fid is the favourite entry's own id, kept apart from the person
 * id.
 */
public class FavoritePeople extends People {
	//收藏id
	private String fid;

	public FavoritePeople(String fid, String id, String name, String headImg,
			int type, int attribute) {
		super(id, name, headImg, type, attribute);
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}
}
