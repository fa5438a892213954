/*
 * Renders search results one per row from ApiSearchEntity.Item entries, choosing between two field
 * sets for each entry. createViewHolder finds the image, title and sub views once per row view.
 * bindView fills them and sets or clears a small audio or video icon to the left of the sub text.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiSearchEntity;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

public class SearchAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;
	private List<T> list;
	/**
	 * The icon's edge length: 15dp converted to pixels by Utils.dip2px, set by both constructors.
	 */
	int bounds;
	public SearchAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		list = array;
		this.context = context;
		bounds = Utils.dip2px(15);
	}

	public SearchAdapter(Context context, List<T> list) {
		super(context, R.layout.list_search_item, list);
		this.list = list;
		this.context = context;
		bounds = Utils.dip2px(15);
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list==null?0:list.size();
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
		// The list must hold ApiSearchEntity.Item entries; any other type fails this cast.
		final ApiSearchEntity.Item item = (ApiSearchEntity.Item) list.get(position);
		ViewHolder viewHolder = (ViewHolder)_viewHolder;
		String url = item.head;
		// A non-empty head selects head/name/attribute. Otherwise the row shows pic/title/name,
		// with an optional icon taken from cate; a recycled row's icon is cleared first.
		viewHolder.sub.setCompoundDrawables(null, null, null, null);
		// Both null and "" count as no head.
		if(url!=null&&!url.equals("")){
			ImageLoader.getInstance().displayImage(url, viewHolder.img);
			viewHolder.title.setText(item.name);
			viewHolder.sub.setText(item.attribute);
		}else{
			ImageLoader.getInstance().displayImage(item.pic, viewHolder.img);
			viewHolder.title.setText(item.title);
			viewHolder.sub.setText(item.name);
			if(item.cate != null && !"".equals(item.cate)) {
				// A cate of "1" picks icon_audio; any other non-empty value picks icon_video.
				Drawable drawable = context.getResources().getDrawable(item.cate.equals("1")?R.drawable.icon_audio:R.drawable.icon_video);
				// setCompoundDrawables needs bounds already set. This rectangle runs from (1,1) to
				// (bounds,bounds), so the icon is bounds-1 pixels on each side.
				drawable.setBounds(1, 1, bounds, bounds);
				viewHolder.sub.setCompoundDrawables(drawable, null, null, null);
			} else {
				viewHolder.sub.setCompoundDrawables(null, null, null, null);
			}
		}
	}

}
