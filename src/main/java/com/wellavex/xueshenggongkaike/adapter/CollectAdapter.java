/*
 * Lists collected courses, each row with a title, a name, a media-type icon and a cover image; in
 * edit mode each row also shows a checkbox. The selection lives in the attached fragment's
 * checkedCourse collection. bindView only reads it, so whatever code changes it must call
 * notifyDataSetChanged to repaint. setFragment must be called before any row binds while isEdit is
 * true.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.fragment.CollectFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiCollectEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

public class CollectAdapter<T> extends BaseCommonAdapter<T> {
	private List<T> list;
	private Context context;
	private CollectFragment fragment;

	public CollectFragment getFragment() {
		return fragment;
	}

	public void setFragment(CollectFragment fragment) {
		this.fragment = fragment;
	}

	public CollectAdapter(Context context, List<T> list) {
		super(context, R.layout.play_list_item, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	protected Object createViewHolder(View view, Object item) {
		ViewHolder holder = new ViewHolder();
		holder.rootView = view.findViewById(R.id.play_item_root);
		holder.titleView = (TextView) view.findViewById(R.id.play_item_title);
		holder.nameView = (TextView) view.findViewById(R.id.play_item_name);
		holder.image = (ImageView) view.findViewById(R.id.play_item_img);
		holder.checkbox = (CheckBox) view.findViewById(R.id.play_item_checkbox);

		return holder;
	}

	/**
	 * Opens the video screen by default, passing id unchanged. cate "1" switches to the audio
	 * screen, whose unit_id goes through Integer.valueOf.
	 */
	public void onListItemClicked(ApiCollectEntity.CourseItem item) {
		Intent i = new Intent(context, GongKaiKeVideoActivity.class);
		i.putExtra("unit_id", item.id);
		if (item.cate.equals("1")) {
			i = new Intent(context, GongKaiKeAudioActivity.class);
			i.putExtra("unit_id", Integer.valueOf(item.id));
		}
		UiUtils.startActivity((Activity) context, i);
	}

	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		ApiCollectEntity.CourseItem item = (ApiCollectEntity.CourseItem) list.get(position);
		final ViewHolder holder = (ViewHolder) viewHolder;
		holder.titleView.setText(item.title);
		holder.nameView.setText(item.name);

		// cate "1" picks the audio icon; any other value picks the video icon.
		Drawable de = mContext.getResources().getDrawable(
				item.cate.equals("1") ? R.drawable.icon_audio
						: R.drawable.icon_video);
		int bounds = Utils.dip2px(15);
		// setCompoundDrawables draws nothing without bounds, so they are set here, from 1 up to
		// the pixel size returned for 15 dp.
		de.setBounds(1, 1, bounds, bounds);
		holder.nameView.setCompoundDrawables(de, null, null, null);
		ImageLoader.getInstance().displayImage(item.pic, holder.image);

		// Every branch sets the checkbox and background explicitly, because a recycled row still
		// carries whatever the item it showed before left on it.
		if (isEdit) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// contains relies on the item's equals, so a row shows as selected only if its item
			// matches an entry in the fragment's collection.
			if (fragment.checkedCourse.contains(item)) {
				holder.checkbox.setChecked(true);
				holder.rootView.setBackgroundColor(Color.parseColor("#E9F0FA"));
			} else {
				holder.checkbox.setChecked(false);
				holder.rootView.setBackgroundColor(Color.WHITE);
			}
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.checkbox.setChecked(false);
			holder.rootView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Read on each bind. After toggling it, call notifyDataSetChanged to switch the visible rows
	 * between the edit look and the normal look.
	 */
	public boolean isEdit;

	class ViewHolder {
		View rootView;
		TextView titleView, nameView;
		ImageView image;
		CheckBox checkbox;
	}
}
