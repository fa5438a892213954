/*
 * Shows a list of recommended items below an auto-rotating image banner, filled from a single
 * paged POST request. The first time the view is built, any cached entity is drawn at once and a
 * network request is still sent. If the fragment already holds an entity, for example when only
 * the view is rebuilt, it redraws from that without a request. Each success caches the raw body,
 * replaces entity and redraws through setDatas. Banner rotation starts in onResume and stops in
 * onPause.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.UserInstructAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity.TopBannerItem;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity.YueKeRecItem;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFragmentYueKe extends BaseRefreshListFragment {

	/**
	 * Assigned in addListHeader, which onViewCreated runs before onResume and onPause touch the
	 * banner.
	 */
	private ConvenientBanner<TopBannerItem> convenientBanner;

	/**
	 * Held on the fragment instance, so it survives view recreation. It is null until either the
	 * cache or a response supplies it.
	 */
	ApiYueKeDatasEntity entity;

	boolean addHeader = false;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is added before setDatas sets the adapter, which older ListView versions
		// require.
		addListHeader();
		if (entity == null) {
			// Returns null when nothing has been cached yet; the list then stays empty until the
			// request succeeds.
			entity = SharedUtils.getYuekeCacheEntity(getActivity());
			if (entity != null) {
				setDatas();
			}
			// Sent even when cached data was shown, so a successful response replaces the cached
			// view.
			requestHttpNetwork();
		} else {
			setDatas();
		}
	}

	@Override
	void requestHttpNetwork() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// page and pagesize come from the base class; requestRefresh resets page to 1 before
		// calling this.
		requestParams.put("page", String.valueOf(page));
		requestParams.put("pagesize", String.valueOf(pagesize));
		requestHttpPost(Protocol.ProtocolType.API_YUEKE, requestParams, ApiYueKeDatasEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		page = 1;
		requestHttpNetwork();
	}

	void updateListView() {
		if (entity != null) {
			// A new adapter over the latest rec list replaces the previous one, so the list shows
			// only the most recent response's items.
			UserInstructAdapter<YueKeRecItem> adapter = new UserInstructAdapter<YueKeRecItem>(getActivity(), entity.result.rec);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			// Gives the adapter a reference back to this fragment.
			adapter.setParentFragment(this);
			// When the response has no banner items, the banner keeps whatever pages it had
			// before.
			if (entity.result.banner != null && entity.result.banner.size() > 0) {
				convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
					@Override
					public NetworkImageHolderView createHolder() {
						return new NetworkImageHolderView();
					}
				}, entity.result.banner).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });
				convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rotation runs only while the fragment is resumed, at the interval
		// TabFragmentHome.TURNTIME.
		convenientBanner.startTurning(TabFragmentHome.TURNTIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	/**
	 * 点击事件
	 * 
	 * @param yueKeRecItem
	 */
	public void onListItemClicked(YueKeRecItem yueKeRecItem) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewFragment.KEY_URL, yueKeRecItem.href);
		// "yueke2" marks a list-item click; banner clicks send "yueke" instead.
		intent.putExtra("from", "yueke2");
		intent.putExtra("entity", yueKeRecItem);
		UiUtils.startActivity(getActivity(), intent);
	}

	private void addListHeader() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_top_banner, null);
		convenientBanner = (ConvenientBanner<TopBannerItem>) headerView.findViewById(R.id.convenientBanner);
		listView.addHeaderView(headerView);
		// Gives the banner a 16:9 shape from the screen width. For example, 1080 * 9 / 16
		// truncates 607.5 to 607 px.
		convenientBanner.getLayoutParams().height = Utils.getScreenWidth(getActivity()) * 9 / 16;
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj, String responseBody) {
		super.onHttpSuccess(protocolType, responseObj);
		// The raw body is stored so that getYuekeCacheEntity can rebuild the entity on a later
		// launch.
		SharedUtils.cacheYueke(getActivity(), responseBody);
		// The cast holds because requestHttpNetwork passed ApiYueKeDatasEntity.class as the
		// response type.
		entity = (ApiYueKeDatasEntity) responseObj;
		setDatas();
	}

	@Override
	protected void onHttpFailure(int errorCode, Throwable throwable) {
		super.onHttpFailure(errorCode, throwable);

		// If content is already showing, from the cache or an earlier success, the no-network view
		// is hidden so that content stays visible.
		if (entity != null) {
			noNetView.setVisibility(View.GONE);
		}
	}

	private void setDatas() {
		// Only called when entity is non-null. A code other than 1 leaves the list and banner as
		// they were.
		if (entity.code == 1) {
			updateListView();
			// A full page allows pulling for more, and a short page is treated as the last. With
			// pagesize 10, 10 items enable it and 7 disable it.
			pullFromEndEnable((entity.result != null && entity.result.rec != null && entity.result.rec.size() >= pagesize));
		}
	}

	/**
	 * ConvenientBanner calls createView once per page view and then UpdateUI to bind an item to
	 * it, so both fields belong to one page.
	 */
	public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<TopBannerItem> {
		private ImageView imageView;
		private TextView titleView;

		@Override
		@SuppressLint("RtlHardcoded")
		public View createView(Context context) {
			RelativeLayout layout = new RelativeLayout(context);
			titleView = new TextView(context);
			titleView.setTextColor(Color.WHITE);
			// A translucent black strip keeps the white title readable over the image.
			titleView.setBackgroundColor(Color.parseColor("#50000000"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setGravity(Gravity.LEFT);
			int padding = Constants.dip2px(context, 5);
			titleView.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A placeholder shown until ImageLoader finishes loading course.pic.
			imageView.setImageResource(R.drawable.scanner_default);

			// The image is added first, so the bottom-aligned title is drawn on top of it.
			layout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.addView(titleView, layoutParams);
			return layout;
		}

		@Override
		public void UpdateUI(Context context, final int position, final TopBannerItem course) {
			titleView.setText(course.title);
			ImageLoader.getInstance().displayImage(course.pic, imageView);

			// The listener is re-attached on each bind, so a click always sends the course
			// currently bound.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("from", "yueke");
					intent.putExtra(WebViewFragment.KEY_URL, course.href);
					intent.putExtra("entity", course);
					UiUtils.startActivity(getActivity(), intent);
				}
			});
		}
	}

	private void onBannerItemClick(int index) {
		TopBannerItem result = entity.result.banner.get(index);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewFragment.KEY_URL, result.href);
		UiUtils.startActivity(getActivity(), intent);
	}

	private class TopBannerAdapter<T> extends PagerAdapter {
		private Context mContext;
		private List<T> mListDatas;
		private LayoutInflater inflater;
		DisplayImageOptions imageOptions;

		public TopBannerAdapter(Context context, List<T> listDatas) {
			mContext = context;
			mListDatas = listDatas;
			inflater = LayoutInflater.from(mContext);
			imageOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheOnDisk(true).cacheInMemory(false)
					.build();
		}

		@Override
		public int getCount() {
			return mListDatas == null ? 0 : mListDatas.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View convertView = inflater.inflate(R.layout.banner_pager_item, view, false);
			final TopBannerItem result = (TopBannerItem) mListDatas.get(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBannerItemClick(position);
				}
			});

			ImageView imageView = (ImageView) convertView.findViewById(R.id.banner_image);
			TextView hintView = (TextView) convertView.findViewById(R.id.banner_hints);

			ImageLoader.getInstance().displayImage(result.pic, imageView,imageOptions);
			hintView.setText(result.title);

			((ViewPager) view).addView(convertView, 0);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}
}
