/*
 * An immutable record of one lesson, filled once through the constructor and read through getters.
 * Besides number, url and subtitle, it carries is_toll, expense, alt and align exactly as given.
 */
package com.music.app.domain;

/**
 * One lesson of a course: its number, audio url and subtitle.
 */
public class Lesson {
	private int number;
	private String url;
	private int is_toll;
	private double expense;
	private String subtitle;
	private String alt;
	private int align;

	/**
	 * Arguments are stored as given, with no check for a null url or a negative expense.
	 */
	public Lesson(int number, String url, int is_toll, double expense,
			String subtitle, String alt, int align) {
		this.number = number;
		this.url = url;
		this.is_toll = is_toll;
		this.expense = expense;
		this.subtitle = subtitle;
		this.alt = alt;
		this.align = align;
	}

	public int getNumber() {
		return number;
	}

	public String getUrl() {
		return url;
	}

	public int getIs_toll() {
		return is_toll;
	}

	public double getExpense() {
		return expense;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getAlt() {
		return alt;
	}

	public int getAlign() {
		return align;
	}
}
