/*
 * Lists items as rows with an image, a name and an attribute line. It uses the base adapter's
 * recycled views and cached holders but reads elements from the list given to the constructor.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;

import java.util.List;

public class MoreFCAdapter<T> extends BaseCommonAdapter<T> {
	private List<T> list;
	private Context context;
	/**
	 * Lets a caller choose another row layout. That layout must still contain img, title and sub
	 * views for createViewHolder to find.
	 */
	public MoreFCAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		this.list = array;
		this.context = context;
	}

	public MoreFCAdapter(Context context, List<T> list) {
		super(context, R.layout.list_fengcai_item, list);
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
		return holder;
	}
	
	
	public void onListItemClicked(ApiMoreEntity.CourseItem item){
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		// Elements must be ApiMoreEntity.CourseItem. The title view shows the item's name, not its
		// title, and the sub view shows attribute.
		ApiMoreEntity.CourseItem item = (ApiMoreEntity.CourseItem) list.get(position);
		final ViewHolder holder  = (ViewHolder) viewHolder;
		ImageLoader.getInstance().displayImage(item.pic, holder.img);
		holder.title.setText(item.name);
		holder.sub.setText(item.attribute);

	}
	class ViewHolder {
		ImageView img;
		TextView title, sub;
	}
}
