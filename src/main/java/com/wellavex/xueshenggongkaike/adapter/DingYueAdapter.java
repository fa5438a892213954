/*
 * Lists subscriptions, each row with an image, a name and a subtitle, and handles taps on the row
 * and on its button. It relies on the attached fragment in three ways: type picks the subtitle and
 * the target screen, checkedCourse holds the edit-mode selection, and del removes an entry.
 * setFragment must therefore be called before any row binds. isEdit changes both how a row looks
 * and what tapping it does.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.fragment.SubscribeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiDingYueEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.List;

public class DingYueAdapter<T> extends BaseCommonAdapter<T> {
	private List<T> list;
	private Context context;
	private SubscribeFragment fragment;

	public SubscribeFragment getFragment() {
		return fragment;
	}

	public void setFragment(SubscribeFragment fragment) {
		this.fragment = fragment;
	}

	public DingYueAdapter(Context context, List<T> list) {
		super(context, R.layout.list_dingyue_item, list);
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
		holder.rootView = view.findViewById(R.id.item_root);
		holder.img = (ImageView) view.findViewById(R.id.img);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.sub = (TextView) view.findViewById(R.id.sub);
		holder.from = (TextView) view.findViewById(R.id.from);
		holder.btn = (TextView) view.findViewById(R.id.btn);
		holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		return holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		final ApiDingYueEntity.Item item = (ApiDingYueEntity.Item) list.get(position);
		final ViewHolder holder  = (ViewHolder) viewHolder;
		ImageLoader.getInstance().displayImage(item.pic, holder.img);
		holder.title.setText(item.name);
		// Writing "1".equals keeps a null type from throwing. Type "1" shows m_title; any other
		// type shows attribute.
		holder.sub.setText("1".equals(fragment.type)?item.m_title : item.attribute);

		// Both branches reset the checkbox and the background, because recycled rows keep whatever
		// the previous item set.
		if (isEdit) {
			holder.checkbox.setVisibility(View.VISIBLE);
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
		// The listener is replaced on every bind, so a recycled row always acts on its current
		// item.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i;
				// In edit mode a tap toggles the item in the selection and redraws the rows so the
				// checkbox and tint follow. Outside edit mode a tap opens a screen.
				if (isEdit) {
					if (fragment.checkedCourse.contains(item)) {
						fragment.checkedCourse.remove(item);
					} else {
						fragment.checkedCourse.add(item);
					}
					notifyDataSetChanged();
				}else{
					// Type "1" opens GongKaiKePinDaoActivity and any other type opens
					// GongKaiKeZhuanTiActivity; both pass id through Integer.valueOf.
					if("1".equals(fragment.type)){
						 i = new Intent(context, GongKaiKePinDaoActivity.class);
						i.putExtra("unit_id" , Integer.valueOf(item.id));
						UiUtils.startActivity((Activity) context, i);
					}else{
						 i = new Intent(context, GongKaiKeZhuanTiActivity.class);
						i.putExtra("unit_id" , Integer.valueOf(item.id));
						UiUtils.startActivity((Activity) context, i);
					}
				}
			}
		});
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button hands removal to the fragment, passing only the item's id.
				fragment.del(item.id);
			}
		});
	}
	/**
	 * The tap handler reads this at tap time, so a change affects taps at once. Row looks change
	 * only after notifyDataSetChanged.
	 */
	public boolean isEdit;
	class ViewHolder {
		View rootView;
		ImageView img;
		TextView title, sub, from, btn;
		CheckBox checkbox;
	}
}
