/*
 * Shows recommended lesson items two per row, with row n holding entries 2n and 2n+1. Each cell
 * shows a picture above a title. Taps are forwarded to the TabFragmentYueKe set through
 * setParentFragment and are dropped while none is set. createViewHolder fixes both picture heights
 * to 9/16 of half the screen width less 15dp.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.app.fragment.TabFragmentYueKe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;

public class UserInstructAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;
	private List<T> list;
	/**
	 * Built only by the two-argument constructor. scanner_default shows while loading, for empty
	 * URIs and on failure; images are cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions;
	public UserInstructAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
		list = array;
		this.context = context;
	}
	private TabFragmentYueKe mParentFragment;
	/**
	 * Optional; without it the click handlers do nothing.
	 */
	public void setParentFragment(TabFragmentYueKe fragment){
		mParentFragment = fragment;
	}
	public UserInstructAdapter(Context context, List<T> list) {
		super(context, R.layout.list_instruct_item, list);
		this.list = list;
		this.context = context;
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.scanner_default)
		.showImageOnLoading(R.drawable.scanner_default)
		.showImageOnFail(R.drawable.scanner_default)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
		.cacheInMemory(true).build();
	}
	@Override
	public int getCount() {
		if(list==null) return 0;
		// For example, 7 entries gives 7/2 = 3, plus 1 for the remainder, giving 4 rows.
		int size=list.size()/2;
		if(list.size()%2==1){
			size++;
		}
		return size;
	}
	class ViewHolder {
		ImageView leftTopView;
		TextView leftBotView;

		ImageView rightTopView;
		TextView rightBotView;
		LinearLayout leftLayout;
		LinearLayout rightLayout;
	}
	@Override
	protected Object createViewHolder(View dataView, Object _viewHolder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.leftTopView =(ImageView)dataView.findViewById(R.id.left_item_top);
		viewHolder.leftBotView = (TextView)dataView.findViewById(R.id.left_item_bot);

		viewHolder.rightTopView =(ImageView)dataView.findViewById(R.id.right_item_top);
		viewHolder.rightBotView = (TextView)dataView.findViewById(R.id.right_item_bot);

		viewHolder.leftLayout = (LinearLayout)dataView.findViewById(R.id.left_layout_item);
		viewHolder.rightLayout = (LinearLayout)dataView.findViewById(R.id.right_layout_item);
		// Integer math runs left to right, so halving truncates before the 9/16 scale. On a 1080px
		// screen where 15dp is 45px: (1080-45)/2 = 517, then 517*9 = 4653, then 4653/16 = 290px.
		int heightSize = (Utils.getScreenWidth(context)-Utils.dip2px(15))/2*9/16;
		viewHolder.leftTopView.getLayoutParams().height = heightSize;
		viewHolder.rightTopView.getLayoutParams().height = heightSize;
		return viewHolder;
	}

	@Override
	protected void bindView(Object _viewHolder, int position, View dataView) {
		// Left entry: row 3 of 7 entries reads index 6.
		final ApiYueKeDatasEntity.YueKeRecItem item = (ApiYueKeDatasEntity.YueKeRecItem) list.get(position*2);
		ViewHolder viewHolder = (ViewHolder)_viewHolder;
		// Replacing the listener on each bind keeps a recycled row pointing at its current item.
		viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mParentFragment!=null){
					mParentFragment.onListItemClicked(item);
				}
			}
		});
		viewHolder.leftBotView.setText(item.title);
		ImageLoader.getInstance().displayImage(item.pic, viewHolder.leftTopView,imageOptions);
		// The right entry exists only if 2n+1 < size; row 3 of 7 checks 7 < 7 and hides the right
		// cell.
		if(position*2+1<list.size()){
			final ApiYueKeDatasEntity.YueKeRecItem item2 = (ApiYueKeDatasEntity.YueKeRecItem) list.get(position*2+1);
			// Restores visibility on a row that may be recycled from the odd last row.
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			viewHolder.rightBotView.setText(item2.title);
			ImageLoader.getInstance().displayImage(item2.pic, viewHolder.rightTopView);
			viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mParentFragment!=null){
						mParentFragment.onListItemClicked(item2);
					}
				}
			});
		}else{
			// INVISIBLE keeps the right cell's space in the row, unlike GONE.
			viewHolder.rightLayout.setVisibility(View.INVISIBLE);
		}
	}

}
