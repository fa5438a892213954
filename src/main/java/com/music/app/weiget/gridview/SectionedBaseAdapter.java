/*
 * Maps flat list positions onto sections, where each section takes one header row plus its
 * getCountForSection items. locate walks the sections, subtracting their sizes, to turn a position
 * into a section and a row. getItem, getItemId, the view type, isEnabled and getView all go
 * through locate, so a subclass supplies only per-section data and views.
 */
package com.music.app.weiget.gridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its items, laid out as one list.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	/**
	 * PinnedHeaderListView looks for HEADER to find where the next section starts, and isEnabled
	 * turns header rows off for clicks.
	 */
	static final int ITEM = 0, HEADER = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/**
	 * {section, row} of a list position; row -1 is the section's header.
	 */
	int[] locate(int position) {
		// For sections of 2 and 3 items the sizes are 3 and 4: position 4 drops past the first
		// section to 1 and gives {1, 0}, and position 3 drops to 0 and gives {1, -1}, the second
		// header.
		for (int section = 0; section < getSectionCount(); section++) {
			int size = getCountForSection(section) + 1;
			if (position < size) {
				return new int[] { section, position - 1 };
			}
			position -= size;
		}
		// Reached when position is at or past getCount(), including any position on an adapter
		// with no sections.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? -1 : getItemId(at[0], at[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? HEADER : ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}
}
