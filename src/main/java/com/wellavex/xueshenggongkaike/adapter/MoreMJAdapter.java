/*
 * Shows one course per row: an image loaded from head, the name as the title and attribute as the
 * subtitle. createViewHolder looks up the three views once for each row view, and bindView casts
 * the list entry at the position to ApiMoreMJEntity.CourseItem and fills those views. The list
 * must therefore hold only that type.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreMJEntity;

import java.util.List;

public class MoreMJAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;

	public MoreMJAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		this.context = context;
	}

	public MoreMJAdapter(Context context, List<T> list) {
		// The two-argument form fixes the row layout to list_fengcai_item, whose views must carry
		// the ids img, title and sub.
		super(context, R.layout.list_fengcai_item, list);
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is bound.
		return mListDatas==null?0:mListDatas.size();
	}
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView sub;
	}
	@Override
	protected Object createViewHolder(View dataView, Object _viewHolder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.img =(ImageView)dataView.findViewById(R.id.img);
		viewHolder.title = (TextView)dataView.findViewById(R.id.title);
		viewHolder.sub = (TextView)dataView.findViewById(R.id.sub);
		return viewHolder;
	}

	public void onListItemClicked(ApiMoreEntity.CourseItem item) {
		
	}

	@Override
	protected void bindView(Object _viewHolder, int position, View dataView) {
		final ApiMoreMJEntity.CourseItem item = (ApiMoreMJEntity.CourseItem) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder)_viewHolder;
		ImageLoader.getInstance().displayImage(item.head, viewHolder.img);
		viewHolder.title.setText(item.name);
		viewHolder.sub.setText(item.attribute);
	}

}
