package com.music.app.domain;

import java.util.ArrayList;

/**
 * Provinces and, at the same index, each province's cities, for the address picker.
 */
public class Items {
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;

	public Items(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
	}

	public ArrayList<String> getOptions1Items() {
		return options1Items;
	}

	public ArrayList<ArrayList<String>> getOptions2Items() {
		return options2Items;
	}
}
