/*
 * Lays out courses two per list row; each cell has a cover image, a title, a media-type icon with
 * a name, and its own click target. Row position p maps to indexes 2p and 2p+1 of the base class's
 * mListDatas, so refill and addList changes show up here directly. The left cell is always filled,
 * and the right cell only when a second item exists. Tapping a cell goes through
 * onListItemClicked.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

public class MoreGKKAdapter<T> extends BaseCommonAdapter<T> {
	private Context context;
	public MoreGKKAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		this.context = context;
	}

	public MoreGKKAdapter(Context context, List<T> list) {
		super(context, R.layout.list_gongkaike_item, list);
		this.context = context;
		bounds = Utils.dip2px(15);
	}
	/**
	 * Icon edge in pixels, from Utils.dip2px(15). It is set in the two-argument constructor and
	 * used as the far corner of each icon's bounds.
	 */
	int bounds;
	// two items per row
	@Override
	public int getCount() {
		// Row count is the item count halved and rounded up: 5 items give 5/2 + 1 = 3 rows, 4
		// items give 2.
		int count = 0;
		if (mListDatas == null) {
			count = 0;
		} else if (mListDatas.size() % 2 == 1) {
			count = mListDatas.size() / 2 + 1;
		} else {
			count = mListDatas.size() / 2;
		}
		return count;
	}

	
	@Override
	protected Object createViewHolder(View view, Object item) {
		// Each cell gets half the screen width after a 15 dp gap, and its image keeps a 16:9
		// shape. A 1080 px screen with a 45 px gap gives (1080-45)/2 = 517 px wide and 517*9/16 =
		// 290 px tall.
		int with = (Utils.getScreenWidth(context) - Utils.dip2px(15))/2;
		int height = with * 9 / 16;
		ViewHolder holder = new ViewHolder();
		holder.leftTopView = (ImageView) view.findViewById(R.id.left_item_top);
		holder.leftBotView = (TextView) view.findViewById(R.id.left_item_middle);
		holder.leftbottomText = (TextView) view.findViewById(R.id.left_item_bot);
		holder.rightTopView = (ImageView) view.findViewById(R.id.right_item_top);
		holder.rightBotView = (TextView) view.findViewById(R.id.right_item_middle);
		holder.rightbottomText = (TextView) view.findViewById(R.id.right_item_bot);
		holder.leftLayout = (LinearLayout) view.findViewById(R.id.left_layout_item);
		holder.rightLayout = (LinearLayout) view.findViewById(R.id.right_layout_item);
		holder.leftTopView.getLayoutParams().height = height;
		holder.rightTopView.getLayoutParams().height = height;
		return holder;
	}
	public void onListItemClicked(ApiMoreEntity.CourseItem item){
		Intent i = new Intent(context, GongKaiKeVideoActivity.class);
		i.putExtra("unit_id", Integer.valueOf(item.id));
		// cate "1" opens the audio screen and any other value opens the video screen; both pass id
		// through Integer.valueOf.
		if(item.cate.equals("1")){
			i = new Intent(context, GongKaiKeAudioActivity.class);
			i.putExtra("unit_id", Integer.valueOf(item.id));
		}
		UiUtils.startActivity((Activity) context, i);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindView(Object viewHolder, int position, View view) {
		// position is below getCount, so index 2*position always exists and the left cell always
		// has an item.
		final ApiMoreEntity.CourseItem item = (ApiMoreEntity.CourseItem) mListDatas.get(position * 2);
		final ViewHolder holder = (ViewHolder) viewHolder;
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onListItemClicked(item);
			}
		});
		holder.leftBotView.setText(item.title);
		ImageLoader.getInstance().displayImage(item.pic, holder.leftTopView);
		Log.i("",item.cate);
		// Here cate "2" picks the video icon and any other value picks the audio icon.
		Drawable leftDrawable = context.getResources().getDrawable(item.cate.equals("2")?R.drawable.icon_video:R.drawable.icon_audio);
		leftDrawable.setBounds(1, 1, bounds, bounds);
		holder.leftbottomText.setCompoundDrawables(leftDrawable, null, null, null);
		holder.leftbottomText.setText( item.name);

		// With 5 items, row 2 has left index 4 and right index 5. Since 5 is not below 5, the
		// right cell is hidden.
		if (position * 2 + 1 < mListDatas.size()) {
			final ApiMoreEntity.CourseItem item_right = (ApiMoreEntity.CourseItem) mListDatas.get(position * 2 + 1);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightBotView.setText(item_right.title);
			ImageLoader.getInstance().displayImage(item_right.pic,
					holder.rightTopView);
			Drawable rightDrawable = context.getResources().getDrawable(item_right.cate.equals("2")?R.drawable.icon_video:R.drawable.icon_audio);
			rightDrawable.setBounds(1, 1, bounds, bounds);
			holder.rightbottomText.setCompoundDrawables(rightDrawable, null, null, null);
			holder.rightbottomText.setText( item_right.name);
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClicked(item_right);
				}
			});
			Log.i("",item.cate);
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
	}
	class ViewHolder {
		ImageView leftTopView, rightTopView;
		TextView leftBotView, leftbottomText,
		rightBotView, rightbottomText;
		LinearLayout leftLayout, rightLayout;
	}
}
