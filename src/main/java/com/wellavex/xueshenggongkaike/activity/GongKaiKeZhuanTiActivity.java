/*
 * Shows the details screen for one unit id taken from the launching intent. It posts that id to
 * API_ZHUANTI_DETAILS and keeps the parsed ApiZhuanTiEntity in entity. When the response has a
 * non-null result, it fills a sliding banner, an attribute text, a list of dynamic items and a
 * two-column grid of prods. Clicks open WebActivity with url, from and name extras, or open the
 * audio or video activity chosen by cate. The share button creates a SharePopup and the share
 * helper, and the picked popup position selects a share target for a page url built from the host
 * and unitId.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.ConvenientBanner.PageIndicatorAlign;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.music.app.activity.WebActivity;
import com.music.app.fragment.TabFragmentHome;
import com.music.app.utils.Constants;
import com.music.app.utils.ShareUtils;
import com.music.app.weiget.SharePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiZhuanTiEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公开课专题
 */
public class GongKaiKeZhuanTiActivity extends BaseHttpFragmentActivity implements
		SharePopup.OnShareItemClickListener {

	/**
	 * Intent extra key for the unit id; onCreate falls back to 0 when the extra is absent.
	 */
	public final static String KEY_UNIT_ID = "unit_id";
	int unitId;

	private ConvenientBanner<ApiZhuanTiEntity.Banner> convenientBanner;
	TextView detailsView;
	LinearLayout dynamicsLayoutRoot;
	LinearLayout xuanjiLayoutRoot;
	ApiZhuanTiEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongkaike_zhuanti);
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
		// Placeholders cover loading, empty uri and failure; RGB_565 stores two bytes per pixel,
		// and images are cached on disk but not in memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.scanner_default)
				.showImageOnLoading(R.drawable.scanner_default)
				.showImageOnFail(R.drawable.scanner_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
				.cacheInMemory(false)
				.build();
		// Views must be bound before the request starts, because the response callback writes into
		// detailsView, the banner and both list roots.
		initViews();
		requestHttpNetwork();
	}

	void initViews() {
		convenientBanner = (ConvenientBanner<ApiZhuanTiEntity.Banner>) findViewById(R.id.convenientBanner);
		// Banner height is 9/16 of screen width with integer math, e.g. 1080 px gives 9720 / 16 =
		// 607.
		convenientBanner.getLayoutParams().height = Utils
				.getScreenWidth(getActivity()) * 9 / 16;

		detailsView = (TextView) findViewById(R.id.details_view);

		xuanjiLayoutRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);

		findViewById(R.id.btn_details_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),WebActivity.class);
						// Reads the stored response, so this only works after onHttpSuccess has
						// set entity.
						it.putExtra("url", entity.result.url);
						// These detail links pass from = 2; banner pages pass 4 instead.
						it.putExtra("from", 2);
						it.putExtra("name", entity.result.name);
						UiUtils.startActivity(getActivity(), it);
					}
				});

		dynamicsLayoutRoot = (LinearLayout) findViewById(R.id.dynamic_layout_roots);

		findViewById(R.id.btn_dynamic_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),WebActivity.class);
						it.putExtra("url", entity.result.dynamic_url);
						it.putExtra("from", 2);
						it.putExtra("name", entity.result.name);
						UiUtils.startActivity(getActivity(), it);
					}
				});

		findViewById(R.id.web_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.web_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share helper is fetched on each tap and kept in share, which
				// onShareItemClick uses once the user picks an item.
				SharePopup sp = new SharePopup(GongKaiKeZhuanTiActivity.this);
				sp.setOnShareItemClickListener(GongKaiKeZhuanTiActivity.this);
				share = ShareUtils.getInstance(GongKaiKeZhuanTiActivity.this);
				sp.show();
			}
		});

	}

	/**
	 * Runs only from onHttpSuccess with entity.result set; it reveals the content root and the
	 * share button, which stay hidden until data exists.
	 */
	void updateViewDetails() {
		findViewById(R.id.zhuanti_roots).setVisibility(View.VISIBLE);
		findViewById(R.id.web_share).setVisibility(View.VISIBLE);

		detailsView.setText(entity.result.attribute);

		final List<ApiZhuanTiEntity.Banner> topBanners = entity.result.banner;
		topBannerSize = topBanners.size();
		// 顶部轮播图
		if (topBannerSize > 0) {

			// Each page gets a new NetworkImageHolderView; the two indicator drawables are the
			// normal and focused dot.
			convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, topBanners)
					.setPageIndicator(
							new int[] { R.drawable.ic_page_indicator,
									R.drawable.ic_page_indicator_focused });
			convenientBanner
					.setPageIndicatorAlign(PageIndicatorAlign.ALIGN_PARENT_RIGHT);
		} else {
			convenientBanner.setVisibility(View.GONE);
		}

		// 添加动态和课程列表
		addDynamicsLayout();
		addProdsLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll runs only while the screen is resumed, started here with TURNTIME and
		// stopped in onPause.
		convenientBanner.startTurning(TabFragmentHome.TURNTIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
	}

	/** 动态列表 */
	void addDynamicsLayout() {
		List<ApiZhuanTiEntity.Dynamic> dynamics = entity.result.dynamic;
		// A null or empty dynamic list leaves this section as it is.
		if (dynamics != null && dynamics.size() > 0) {
			int count = dynamics.size();
			// Clearing first keeps rows from doubling if the response is applied again.
			dynamicsLayoutRoot.removeAllViews();
			for (int i = 0; i < count; i++) {

				final ApiZhuanTiEntity.Dynamic item = dynamics.get(i);
				View childView = getActivity().getLayoutInflater().inflate(
						R.layout.list_people_item, null);
				childView.findViewById(R.id.people_item).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent(getActivity(),
										WebActivity.class);
								it.putExtra("url", item.url);
								it.putExtra("from", 2);
								it.putExtra("name", entity.result.name);
								UiUtils.startActivity(getActivity(), it);
							}
						});
				ImageView topImg = (ImageView) childView
						.findViewById(R.id.people_img);
				TextView title = (TextView) childView
						.findViewById(R.id.people_name);
				TextView message = (TextView) childView
						.findViewById(R.id.people_attribute);
				ImageLoader.getInstance().displayImage(item.pic, topImg,
						imageOptions);
				title.setText(item.title);
				// The second text line shows add_time, not an attribute.
				message.setText(item.add_time);

				dynamicsLayoutRoot.addView(childView);
			}
		}
	}

	/** 课程列表，每行两项 */
	void addProdsLayout() {
		final List<ApiZhuanTiEntity.Prod> prods = entity.result.prod;
		// With no prods the whole layout_yinshipin section is hidden and no rows are built.
		if (prods == null || prods.size() == 0) {
			findViewById(R.id.layout_yinshipin).setVisibility(View.GONE);
			return;
		}
		xuanjiLayoutRoot.removeAllViews();
		// Row count is the ceiling of half the list, e.g. 5 prods give 2 + 1 = 3 rows.
		int count = prods.size() / 2;
		if (prods.size() % 2 == 1) {
			count += 1;
		}

		// Each cell takes half of the width left after a 15dp gap, at 9:16, e.g. width 1080 and
		// dip2px(15) = 45 give 1035 / 2 = 517, then 517 * 9 / 16 = 290.
		final int imgHight = (Utils.getScreenWidth(this) - Utils.dip2px(15)) / 2 * 9 / 16; // 图片高度
		// Icon edge length in pixels, used for the audio or video drawable bounds.
		int bounds = Utils.dip2px(15);

		for (int item = 0; item < count; item++) {
			View childView = getActivity().getLayoutInflater().inflate(
					R.layout.list_gongkaike_item, null);

			LinearLayout leftLayout = (LinearLayout) childView
					.findViewById(R.id.left_layout_item);
			LinearLayout rightLayout = (LinearLayout) childView
					.findViewById(R.id.right_layout_item);

			ImageView topImg = (ImageView) childView
					.findViewById(R.id.left_item_top);
			topImg.getLayoutParams().height = imgHight; // 图片高度
			TextView middleTitle = (TextView) childView
					.findViewById(R.id.left_item_middle);
			TextView bottomText = (TextView) childView
					.findViewById(R.id.left_item_bot);

			// Row n shows items 2n and 2n+1, e.g. row 2 holds indexes 4 and 5.
			int postion = item * 2;
			final ApiZhuanTiEntity.Prod left = prods.get(postion);
			ImageLoader.getInstance().displayImage(left.pic, topImg,
					imageOptions);
			middleTitle.setText(left.title);

			// 左侧显示音频或视频图标
			Drawable drawable = getResources().getDrawable(
					left.cate == 1 ? R.drawable.icon_audio
							: R.drawable.icon_video);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first or the icon has no size.
			drawable.setBounds(1, 1, bounds, bounds);
			bottomText.setCompoundDrawables(drawable, null, null, null);

			bottomText.setText(entity.result.name);

			// Copied into finals so the anonymous listener can capture them.
			final int intent_id = left.id;
			final int cate = left.cate;
			leftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAlbumItemClicked(intent_id, cate);
				}
			});

			// A right item exists only when the list has another element; an odd tail leaves the
			// right cell INVISIBLE, which keeps its space so the left cell's width matches other
			// rows.
			if (postion + 1 < prods.size()) {

				final ApiZhuanTiEntity.Prod right = prods.get(postion + 1);
				ImageView topImg1 = (ImageView) childView
						.findViewById(R.id.right_item_top);
				topImg1.getLayoutParams().height = imgHight; // 图片高度
				TextView middleTitle1 = (TextView) childView
						.findViewById(R.id.right_item_middle);
				TextView bottomText1 = (TextView) childView
						.findViewById(R.id.right_item_bot);

				bottomText1.setText(entity.result.name);

				ImageLoader.getInstance().displayImage(right.pic, topImg1,
						imageOptions);
				middleTitle1.setText(right.title);

				drawable = getResources().getDrawable(
						right.cate == 1 ? R.drawable.icon_audio
								: R.drawable.icon_video);
				drawable.setBounds(1, 1, bounds, bounds);
				bottomText1.setCompoundDrawables(drawable, null, null, null);
				final int intent_id1 = right.id;
				final int cate1 = right.cate;
				rightLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAlbumItemClicked(intent_id1, cate1);
					}
				});
			} else {
				rightLayout.setVisibility(View.INVISIBLE);
			}

			xuanjiLayoutRoot.addView(childView);
		}
	}

	/**
	 * cate 1 opens the audio activity, and any other value opens the video one; both receive the
	 * id as unit_id.
	 */
	private void onAlbumItemClicked(int unitId, int cate) {
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if (cate == 1) {
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}

	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		// Sends the unit id read in onCreate, 0 if the intent carried none.
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(ProtocolType.API_ZHUANTI_DETAILS, requestParams,
				ApiZhuanTiEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(ProtocolType urlType, String responseBody) {
		super.onHttpSuccess(urlType, responseBody);
		// The raw-string overload adds only a call to D.loge on top of the base handling.
		D.loge(responseBody);
	}

	@Override
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// The screen fills only when both the entity and its result are non-null; otherwise the
		// views stay hidden.
		entity = (ApiZhuanTiEntity) responseObj;
		if (entity != null && entity.result != null) {
			updateViewDetails();
		}
	}

	/** TopBanner Image */
	public class NetworkImageHolderView implements
			Holder<ApiZhuanTiEntity.Banner> {
		/**
		 * createView builds these views once per holder, and UpdateUI then fills them for each
		 * banner item.
		 */
		private ImageView imageView;
		private TextView titleView;

		@Override
		@SuppressLint("RtlHardcoded")
		public View createView(Context context) {
			RelativeLayout rl = new RelativeLayout(context);

			titleView = new TextView(context);
			titleView.setTextColor(Color.WHITE);
			// A translucent black strip (alpha 0x50 of 0xFF) keeps the white title readable over
			// the image.
			titleView.setBackgroundColor(Color.parseColor("#50000000"));

			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setGravity(Gravity.LEFT);
			int padding = Constants.dip2px(context, 5);
			titleView.setPadding(padding, padding, padding, padding);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the title strip to the bottom edge over the full-size image.
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			imageView = new ImageView(context);
			// 设置布局填充
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// 设置占位图，可选
			imageView.setImageResource(R.drawable.scanner_default);

			rl.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addView(titleView, p);
			return rl;
		}

		@Override
		public void UpdateUI(Context context, final int position, final ApiZhuanTiEntity.Banner course) {
			titleView.setText(course.title);
			// No options are passed here, so banner images use the loader's default display
			// settings.
			ImageLoader.getInstance().displayImage(course.pic_mobi, imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),WebActivity.class);
					// Banner taps open the item's href with from = 4 and the banner title as name.
					it.putExtra("url", course.href);
					it.putExtra("from", 4);
					it.putExtra("name", course.title);
					UiUtils.startActivity(getActivity(), it);
				}
			});
		}
	}

	int topBannerSize;
	DisplayImageOptions imageOptions;
	private ShareUtils share;

	@Override
	public void onShareItemClick(int position) {
		// Shared link built from host and unit id, e.g. unit 12 gives DEFAULT_HOST +
		// "famous/12.html".
		String url = Protocol.DEFAULT_HOST + "famous/"+ unitId + ".html";
		String courseTitle = entity.result.name;
		// Positions 0 to 6 follow the popup's item order; any other position does nothing.
		switch (position) {
		case 0:// 新浪
			View view = this.getWindow().getDecorView();
			share.shareSina(view, courseTitle, entity.result.name, url);
			break;
		case 1:// QQ空间
			// The QQ, QZone and WeChat targets also pass entity.result.head along with the text
			// and url.
			share.shareQQ(QZone.NAME, courseTitle, entity.result.name, entity.result.head, url);
			break;
		case 2:// QQ好友
			share.shareQQ(QQ.NAME, courseTitle, entity.result.name, entity.result.head, url);
			break;
		case 3:// 微信好友
			share.shareWeChat1(courseTitle, entity.result.name, entity.result.head, url);
			break;
		case 4:// 微信朋友圈
			share.shareWechatMoments(courseTitle, entity.result.name, entity.result.head, url);
			break;
		case 5:// 微信收藏
			share.shareWeChat(WechatFavorite.NAME, courseTitle, entity.result.name, entity.result.head, url);
			break;
		case 6:// 浏览器
			// The last option hands the same url to whatever app handles ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}
}
