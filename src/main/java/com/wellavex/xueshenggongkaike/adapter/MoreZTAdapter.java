/*
 * Lists topic courses one per row, each with a picture, name, attribute and a button whose text
 * depends on dy. The button sends the id to the MoreZTFragment given in the constructor through
 * cancelDingYUe or dingYUe. A tap anywhere on the row opens GongKaiKeZhuanTiActivity. Rows are
 * counted and read from the list field, not from the base class.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.fragment.MoreZTFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.List;

public class MoreZTAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;
	/**
	 * getCount and bindView read only this reference.
	 */
	private List<T> list;
	private MoreZTFragment fragment;
	public MoreZTAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		list = array;
		this.context = context;
	}

	/**
	 * This is the only constructor that sets fragment, which the button's click handler calls.
	 */
	public MoreZTAdapter(Context context, List<T> list,MoreZTFragment fragment) {
		super(context, R.layout.list_zhuanti_item, list);
		this.list = list;
		this.context = context;
		this.fragment = fragment;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list==null?0:list.size();
	}
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView sub,button;
		View rootView;
	}
	@Override
	protected Object createViewHolder(View dataView, Object _viewHolder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.img =(ImageView)dataView.findViewById(R.id.img);
		viewHolder.title = (TextView)dataView.findViewById(R.id.title);
		viewHolder.sub = (TextView)dataView.findViewById(R.id.sub);
		viewHolder.button = (TextView)dataView.findViewById(R.id.button);
		viewHolder.rootView = dataView.findViewById(R.id.rootView);
		return viewHolder;
	}

	/**
	 * Defaults to the video activity with the id as given. A cate of "1" replaces the intent with
	 * the audio activity and the id parsed to Integer. A non-numeric id throws
	 * NumberFormatException here, because nothing catches it.
	 */
	public void onListItemClicked(ApiMoreEntity.CourseItem item) {
		Intent intent = new Intent(context, GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id",item.id);
		if(item.cate.equals("1")){
			intent = new Intent(context, GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id",Integer.valueOf(item.id));
		}
		UiUtils.startActivity((Activity)context, intent);
	}

	@Override
	protected void bindView(Object _viewHolder, int position, View dataView) {
		final ApiMoreEntity.CourseItem item = (ApiMoreEntity.CourseItem) list.get(position);
		ViewHolder viewHolder = (ViewHolder)_viewHolder;
		ImageLoader.getInstance().displayImage(item.pic, viewHolder.img);
		viewHolder.title.setText(item.name);
		viewHolder.sub.setText(item.attribute);
		// The text reflects dy at bind time; a click changes neither dy nor the text.
		viewHolder.button.setText(item.dy==1?"已订阅":"订阅");
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.dy==1){
					fragment.cancelDingYUe(item.id);
				}else{
					fragment.dingYUe(item.id);
				}
			}
		});
		// Row taps go to the topic screen, not to onListItemClicked.
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-numeric id makes Integer.valueOf throw; the catch logs it, and the tap
				// opens nothing.
				try{
			Intent intent = new Intent(context, GongKaiKeZhuanTiActivity.class);
			intent.putExtra("unit_id",Integer.valueOf(item.id));
			UiUtils.startActivity((Activity)context, intent);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		});
	}

}
