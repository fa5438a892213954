/*
 * Lists messages, each with a title and a time text, and colors the title by read state. Both
 * colors are resolved once in the constructor, so the context must be non-null there; bindView
 * only picks between them.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.music.app.fragment.SubscribeFragment;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiMessageEntity;

import java.util.List;

public class MessageAdapter<T> extends BaseCommonAdapter<T> {
	private List<T> list;
	private Context context;
	private SubscribeFragment fragment;
	private int colorRread, colorUnread;
	
	public SubscribeFragment getFragment() {
		return fragment;
	}

	public void setFragment(SubscribeFragment fragment) {
		this.fragment = fragment;
	}

	public MessageAdapter(Context context, List<T> list) {
		super(context, R.layout.list_message_item, list);
		this.list = list;
		this.context = context;
		colorRread = context.getResources().getColor(R.color.common_black);
		colorUnread = context.getResources().getColor(R.color.common_blue);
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
		holder.rootView = view.findViewById(R.id.item_root);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.sub = (TextView) view.findViewById(R.id.sub);
		return holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		final ApiMessageEntity.CourseItem item = (ApiMessageEntity.CourseItem) list.get(position);
		final ViewHolder holder  = (ViewHolder) viewHolder;
		holder.title.setText(item.title);
		holder.sub.setText(item.add_time);
		// A read value ending in "0" gets the unread color and any other ending gets the read
		// color; for example "10" counts as unread and "1" as read. A null read throws.
		holder.title.setTextColor(item.read.endsWith("0")?colorUnread:colorRread);
	}
	class ViewHolder {
		View rootView;
		TextView title, sub;
	}
}
