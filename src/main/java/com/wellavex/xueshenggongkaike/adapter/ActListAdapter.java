/*
 * Shows activity entries as rows with a banner image, a title and a status label. It builds on
 * BaseCommonAdapter, which inflates a row, calls createViewHolder once per new row view and then
 * calls bindView on every display. A helper opens a video or audio screen for a course item.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreActEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

/**
 * Count, items and binding read the list passed to the constructor rather than the base class's
 * copy, so all see the same elements.
 */
public class ActListAdapter<T> extends BaseCommonAdapter<T> {
	private List<T> list;
	private Context context;
	public ActListAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		this.list = array;
		this.context = context;
	}

	public ActListAdapter(Context context, List<T> list) {
		super(context, R.layout.list_huodong_more_item, list);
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
		holder.img = (ImageView) view.findViewById(R.id.img);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.sub = (TextView) view.findViewById(R.id.sub);
		// Runs once per new row view and sets the image height to 23/64 of the screen width using
		// integer math; a 1080 px wide screen gives 1080*23/64 = 388 px.
		holder.img.getLayoutParams().height = Utils.getScreenWidth(context)*23/64;
		return holder;
	}
	
	
	/**
	 * Builds the video-screen intent first, passing id unchanged. When cate is "1" it replaces
	 * that intent with the audio screen and passes id through Integer.valueOf. cate must be
	 * non-null, or equals throws.
	 */
	public void onListItemClicked(ApiMoreEntity.CourseItem item){
		Intent i = new Intent(context, GongKaiKeVideoActivity.class);
		i.putExtra("unit_id", item.id);
		if(item.cate.equals("1")){
			i = new Intent(context, GongKaiKeAudioActivity.class);
			i.putExtra("unit_id", Integer.valueOf(item.id));
		}
		UiUtils.startActivity((Activity) context, i);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		// Each element must be an ApiMoreActEntity.CateItem, or the cast throws
		// ClassCastException. The first status label shows only when on is exactly 1; any other
		// value shows the second.
		ApiMoreActEntity.CateItem item = (ApiMoreActEntity.CateItem) list.get(position);
		final ViewHolder holder  = (ViewHolder) viewHolder;
		ImageLoader.getInstance().displayImage(item.pic, holder.img);
		holder.title.setText(item.title);
		holder.sub.setText(item.on == 1?"活动中":"结束");

	}
	class ViewHolder {
		ImageView img;
		TextView title, sub;
	}
}
