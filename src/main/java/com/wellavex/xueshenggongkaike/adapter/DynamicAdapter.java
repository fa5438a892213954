/*
 * Backs the drag-to-sort icon grid. It copies the given course items into its own list and shows
 * each one as an ImageLoader icon with its title. On reorderItems it moves one entry and redraws.
 * getItems returns that same list, so a caller reads the new order from it after a drag.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.weiget.dynamicgrid.DynamicGridAdapterInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiIconEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut icons of the sort screen, in the order that the user drags them into.
 */
public class DynamicAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
	private final Context context;
	private final List<Object> items;
	private final int columnCount;

	public DynamicAdapter(Context context, List<ApiIconEntity.CourseItem> list, int columnCount) {
		this.context = context;
		// The copy keeps reordering off the caller's list; the entries are held as Object and cast
		// back to CourseItem in getView.
		this.items = new ArrayList<Object>(list);
		this.columnCount = columnCount;
	}

	public List<Object> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes whenever it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false);
		}
		ApiIconEntity.CourseItem item = (ApiIconEntity.CourseItem) items.get(position);
		ImageLoader.getInstance().displayImage(item.pic, (ImageView) convertView.findViewById(R.id.iv));
		((TextView) convertView.findViewById(R.id.tv)).setText(item.title);
		return convertView;
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// Remove then insert shifts the items in between: in [A, B, C, D], moving 0 to 2 gives [B,
		// C, A, D].
		items.add(newPosition, items.remove(originalPosition));
		notifyDataSetChanged();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}
}
