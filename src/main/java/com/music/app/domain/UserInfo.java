/*
 * Keeps thirteen profile fields, passed once to the constructor, but only mobile and avatar_thumb
 * can be read back; the other fields have no getter.
 */
package com.music.app.domain;

/**
 * The signed-in user's profile as /api/userinfo returns it.
 */
public class UserInfo {
	private String username;
	private String mobile;
	private String avatar;
	private String avatar_thumb;
	private String email;
	private int age;
	private String birthday;
	private String card_id;
	private String company;
	private String job;
	private String tel;
	private int gender;
	private String address;

	/**
	 * age and gender are ints and birthday is a string, each stored as given with no check that
	 * they agree.
	 */
	public UserInfo(String username, String mobile, String avatar,
			String avatar_thumb, String email, int age, String birthday,
			String card_id, String company, String job, String tel, int gender,
			String address) {
		this.username = username;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_thumb = avatar_thumb;
		this.email = email;
		this.age = age;
		this.birthday = birthday;
		this.card_id = card_id;
		this.company = company;
		this.job = job;
		this.tel = tel;
		this.gender = gender;
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar_thumb() {
		return avatar_thumb;
	}
}
