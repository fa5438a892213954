/*
 * Lays out courses two to a row: row n shows list entries 2n and 2n+1, so the row count is half
 * the list size rounded up. Each cell shows a rounded picture, a title and a label that reads
 * subscribed when dy is 1. Tapping the label calls cancelDingYUe or dingYUe on the fragment given
 * to setParentFragment. Tapping the cell opens GongKaiKePinDaoActivity with the course id, which
 * needs the context to be an Activity.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.app.fragment.MoreXSFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

/**
 *	Two items per row, each with a subscribe toggle.
 */
public class MoreXSPDAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;
	int bounds;
	DisplayImageOptions imageOptions;
	public MoreXSPDAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		this.context = context;
	}

	public MoreXSPDAdapter(Context context, List<T> list) {
		super(context, R.layout.list_xuesheng_item, list);
		this.context = context;
		bounds = Utils.dip2px(15);
		// Empty, loading and failed URIs all show default_header. RoundedBitmapDisplayer(360)
		// rounds corners with a 360px radius. RGB_565 stores 2 bytes per pixel and is combined
		// with in-sample scaling and disk-only caching. Only this two-argument constructor builds
		// these options.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header)
				.displayer(new RoundedBitmapDisplayer(360)).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).build();
	}
	@Override
	public int getCount() {
		if(mListDatas==null) return 0;
		// For example, 5 items gives 5/2 = 2, and the remainder of 1 adds a row, giving 3 rows;
		// the last row holds only entry 4.
		int size=mListDatas.size()/2;
		if(mListDatas.size()%2==1){
			size++;
		}
		return size;
	}
	class ViewHolder {
		ImageView leftTopView;
		TextView leftBotView;
		TextView leftbottomText;

		ImageView rightTopView;
		TextView rightBotView;
		TextView rightbottomText;

		LinearLayout leftLayout;
		LinearLayout rightLayout;
	}
	@Override
	protected Object createViewHolder(View dataView, Object _viewHolder) {
		// Both cell heights are half of the screen width minus 30dp. On a 1080px screen where 30dp
		// is 90px, this gives (1080-90)/2 = 495px.
		int widthSize = (Utils.getScreenWidth(context)-Utils.dip2px(30))/2;
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.leftTopView =(ImageView)dataView.findViewById(R.id.left_item_top);
		viewHolder.leftBotView = (TextView)dataView.findViewById(R.id.left_item_middle);
		viewHolder.leftbottomText = (TextView)dataView.findViewById(R.id.left_item_bot);

		viewHolder.rightTopView =(ImageView)dataView.findViewById(R.id.right_item_top);
		viewHolder.rightBotView = (TextView)dataView.findViewById(R.id.right_item_middle);
		viewHolder.rightbottomText = (TextView)dataView.findViewById(R.id.right_item_bot);

		viewHolder.leftLayout = (LinearLayout)dataView.findViewById(R.id.left_layout_item);
		viewHolder.rightLayout = (LinearLayout)dataView.findViewById(R.id.right_layout_item);

		viewHolder.leftLayout.getLayoutParams().height = widthSize;
		viewHolder.rightLayout.getLayoutParams().height = widthSize;

		return viewHolder;
	}

	public void onListItemClicked(ApiMoreEntity.CourseItem item) {
		Intent intent = new Intent(context, GongKaiKePinDaoActivity.class);
		// The id goes in as an Integer extra under unit_id; the cast below requires the context to
		// be an Activity.
		intent.putExtra("unit_id",Integer.valueOf(item.id));
		UiUtils.startActivity((Activity)context, intent);
	}

	/**
	 * Receives subscribe and unsubscribe calls from both cells, so it must be set before any label
	 * is tapped.
	 */
	private MoreXSFragment fragment;
	public void setParentFragment(MoreXSFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void bindView(Object _viewHolder, int position, View dataView) {
		// The left entry always exists because getCount never yields a row past the data; row 2 of
		// 5 items reads index 4.
		final ApiMoreEntity.CourseItem item = (ApiMoreEntity.CourseItem) mListDatas.get(position*2);
		ViewHolder viewHolder = (ViewHolder)_viewHolder;
		viewHolder.leftBotView.setText(item.title);
		viewHolder.leftbottomText.setText(item.dy ==1? "已订阅":"订阅");
		ImageLoader.getInstance().displayImage(item.pic, viewHolder.leftTopView,imageOptions);
		// Listeners are replaced on every bind, so a recycled row never keeps the previous item's
		// handlers.
		viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onListItemClicked(item);
			}
		});
		// The tap only forwards the id; it changes neither dy nor the label text, which follows dy
		// when the row is next bound.
		viewHolder.leftbottomText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item.dy==1){
					fragment.cancelDingYUe(item.id);
				}else{
					fragment.dingYUe(item.id);
				}
			}
		});
		// The right cell exists only when index 2n+1 is in range; with 5 items, row 2 checks 5 < 5
		// and hides it.
		if(position*2+1<mListDatas.size()){
			final ApiMoreEntity.CourseItem item2 = (ApiMoreEntity.CourseItem) mListDatas.get(position*2+1);
			// Set back to VISIBLE because a recycled row may have been hidden earlier for an odd
			// last row.
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			viewHolder.rightBotView.setText(item2.title);
			viewHolder.rightbottomText.setText(item2.dy ==1? "已订阅":"订阅");
			ImageLoader.getInstance().displayImage(item2.pic, viewHolder.rightTopView,imageOptions);
			viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClicked(item2);
				}
			});
			viewHolder.rightbottomText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(item2.dy==1){
						fragment.cancelDingYUe(item2.id);
					}else{
						fragment.dingYUe(item2.id);
					}
				}
			});
		}else{
			// INVISIBLE, unlike GONE, keeps the empty cell's space in the row layout, so the left
			// cell stays where it is.
			viewHolder.rightLayout.setVisibility(View.INVISIBLE);
		}
	}

}
