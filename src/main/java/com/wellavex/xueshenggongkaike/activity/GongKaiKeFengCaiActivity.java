/*
 * Shows the details of one topic, identified by an int taken from the launching Intent, and lists
 * its items as a two-column grid. onCreate reads the id, builds the item image options and the
 * item image height, wires the buttons and posts the request. The parsed response lands in the
 * entity field, which updateViewDetails, addProdsLayout, the details button and the share
 * parameters all read afterwards. Tapping a grid cell opens the audio or the video screen, chosen
 * by the item's cate, and the share popup sends the fields that updateViewDetails fills.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.music.app.activity.WebActivity;
import com.music.app.utils.ShareUtils;
import com.music.app.weiget.SharePopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiZhuanTiEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 公开课风采界面
 * 
 */
public class GongKaiKeFengCaiActivity extends BaseHttpFragmentActivity implements SharePopup.OnShareItemClickListener
{
	/**
	 * Intent extra key read in onCreate for the id that is sent as the "id" request parameter; a
	 * missing extra gives 0.
	 */
	public static final String KEY_UNIT_ID = "unit_id";
	/**
	 * Set when the share button is tapped, before the popup is shown, so it is assigned by the
	 * time onShareItemClick runs.
	 */
	private ShareUtils share;
	/**
	 * 请求参数
	 */
	int unitId;
	/**
	 * 返回实体
	 */
	ApiZhuanTiEntity entity;
	/**
	 * 课程图片高度
	 */
	int imgHeight;
	/**
	 * 图片加载配置
	 */
	DisplayImageOptions imageOptions;

	ImageView headImgView;// 头像
	TextView userNameView;// 用户名
	TextView detailsView;// 内容
	LinearLayout xuanjiLayoutRoot;// 选集layout

	/**
	 * 分享参数
	 */
	String shareTitle;// 分享的标题
	String shareSubTitle;// 分享的子标题
	String sharePic;// 分享的图片
	String shareUrl;// 分享的链接

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongkaike_fengcai);
		// Must be read before requestHttpNetwork, which sends it, and before updateViewDetails,
		// which builds shareUrl from it.
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
		// Used by every grid item image; the round header image gets its own options in
		// updateViewDetails.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.scanner_default)// 图片加载地址为空时的图片
				.showImageOnLoading(R.drawable.scanner_default) // 加载时显示的图片
				.showImageOnFail(R.drawable.scanner_default) // 加载失败显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).
				build();
		
		// 课程item图片高度（两列，16:9）
		imgHeight = (Utils.getScreenWidth(this) - Utils.dip2px(15)) / 2 * 9 / 16;

		// Views are bound before the request so the success callback can fill them.
		initViews();
		requestHttpNetwork();
	}

	/**
	 * 初始化各控件
	 */
	void initViews()
	{
		// These views are filled only in updateViewDetails, after a successful response.
		headImgView = (ImageView) findViewById(R.id.head_img);
		userNameView = (TextView) findViewById(R.id.user_name);
		detailsView = (TextView) findViewById(R.id.details_view);
		xuanjiLayoutRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);

		// 展开查看更多
		findViewById(R.id.btn_details_more).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// Reads entity.result, which is only set by the object success callback.
				intent.putExtra("url", entity.result.url);
				intent.putExtra("from", 1);
				intent.putExtra("name", entity.result.name);// 名字
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		// 返回
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 分享
		findViewById(R.id.web_share).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SharePopup sp = new SharePopup(GongKaiKeFengCaiActivity.this);
				sp.setOnShareItemClickListener(GongKaiKeFengCaiActivity.this);
				share = ShareUtils.getInstance(GongKaiKeFengCaiActivity.this);
				sp.show();

			}
		});

	}

	/**
	 * 显示数据
	 */
	void updateViewDetails()
	{
		// Shows the content area and hides the offline hint once data exists.
		findViewById(R.id.fengcai_roots).setVisibility(View.VISIBLE);
		findViewById(R.id.no_net_hint).setVisibility(View.GONE);
		detailsView.setText(entity.result.attribute);// 内容
		userNameView.setText(entity.result.name); // 用户名

		// 图片加载
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header)// 图片加载地址为空时的图片
				.showImageOnLoading(R.drawable.default_header) // 加载时显示的图片
				.showImageOnFail(R.drawable.default_header) // 加载失败显示的图片
				.displayer(new RoundedBitmapDisplayer(360))
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).
				build();
		ImageLoader.getInstance().displayImage(entity.result.head, headImgView, imageOptions);// 头像
		// Share values are assigned after the grid is built; shareUrl stays null until this point,
		// which the guard in onShareItemClick relies on.
		addProdsLayout();// 动态布局
		
		//分享参数
		shareTitle = entity.result.name + "_\u5b66\u58f0\u516c\u5f00\u8bfe";
		shareSubTitle = "app.xueshenggongkaike.com";
		sharePic = entity.result.head;
		// The page address joins the host, "famous/" and the id, e.g. id 12 gives DEFAULT_HOST +
		// "famous/12.html".
		shareUrl = Protocol.DEFAULT_HOST + "famous/" + unitId+".html";
	}

	/**
	 * 添加专题的选集
	 */
	void addProdsLayout()
	{
		// An empty or null list hides the whole item section and leaves any earlier rows in place.
		final List<ApiZhuanTiEntity.Prod> prods = entity.result.prod;
		if (prods == null || prods.size() == 0)
		{
			findViewById(R.id.layout_yinshipin).setVisibility(View.GONE);
			return;
		}
		// Clears rows from an earlier response so a repeated success does not stack duplicate
		// rows.
		xuanjiLayoutRoot.removeAllViews();
		// 根据课程总数量 动态确定布局数量
		int index = prods.size() / 2;// 上限
		// Row count is ceil(size / 2): 5 items give 5 / 2 = 2, and the odd remainder adds a third
		// row.
		if (prods.size() % 2 == 1)
			// 奇数
			index++;

		// Icon edge length in pixels, reused for every left and right icon below.
		final int bounds = Utils.dip2px(15);
		// 逐个初始化item
		for (int i = 0; i < index; i++)
		{
			// Each inflated row holds two cells; the left one is always filled from item i * 2.
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_gongkaike_item, null);
			LinearLayout leftLayout = (LinearLayout) childView.findViewById(R.id.left_layout_item);
			LinearLayout rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);

			ImageView top = (ImageView) childView.findViewById(R.id.left_item_top);
			// Sets the image height from imgHeight so both columns keep the 16:9 ratio computed in
			// onCreate.
			top.getLayoutParams().height = imgHeight;
			TextView middle = (TextView) childView.findViewById(R.id.left_item_middle);
			TextView bot = (TextView) childView.findViewById(R.id.left_item_bot);

			// 本机点击跳转参数
			final int pos = i * 2;
			ApiZhuanTiEntity.Prod prod = prods.get(pos);
			// 数据更新
			ImageLoader.getInstance().displayImage(prod.pic, top, imageOptions);
			middle.setText(prod.title);
			// 1为音频，否则为视频
			Drawable drawable = getResources().getDrawable(
					prod.cate == 1 ? R.drawable.icon_audio : R.drawable.icon_video);
			// setCompoundDrawables uses the bounds already on the drawable, so they must be set
			// first or the icon has no size.
			drawable.setBounds(1, 1, bounds, bounds);
			bot.setCompoundDrawables(drawable, null, null, null);
			bot.setText(entity.result.name);

			// Copied into finals so the anonymous listener can capture them.
			final int uintId = prod.id;
			final int cate = prod.cate;
			leftLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onAlbumItemClicked(uintId, cate);
				}
			});

			// 右边
			if (pos + 1 < prods.size())
			{
				ApiZhuanTiEntity.Prod prod2 = prods.get(pos + 1);
				top = (ImageView) childView.findViewById(R.id.right_item_top);
				top.getLayoutParams().height = imgHeight;
				middle = (TextView) childView.findViewById(R.id.right_item_middle);
				bot = (TextView) childView.findViewById(R.id.right_item_bot);

				// 数据更新
				ImageLoader.getInstance().displayImage(prod2.pic, top, imageOptions);
				middle.setText(prod2.title);
				// 1为音频，否则为视频
				drawable = getResources().getDrawable(
						prod2.cate == 1 ? R.drawable.icon_audio : R.drawable.icon_video);
				drawable.setBounds(1, 1, bounds, bounds);
				bot.setCompoundDrawables(drawable, null, null, null);
				bot.setText(entity.result.name);

				final int unitId2 = prod2.id;
				final int cate2 = prod2.cate;
				rightLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onAlbumItemClicked(unitId2, cate2);
					}
				});
			} else
				// 设置右边的不可见(占位)
				rightLayout.setVisibility(View.INVISIBLE);
			
			xuanjiLayoutRoot.addView(childView);
		}
	}

	/**
	 * 点击item跳转到详情界面
	 * 
	 * @param unitId
	 */
	private void onAlbumItemClicked(int unitId, int cate)
	{
		// Video is the default target; cate 1 replaces the Intent with the audio screen, passing
		// the same id.
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if (cate == 1)
		{
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}

	@Override
	protected void requestHttpNetwork()
	{
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		// The response is parsed into ApiZhuanTiEntity and delivered to the object success
		// callback.
		requestHttpPost(Protocol.ProtocolType.API_ZHUANTI_DETAILS, requestParams, ApiZhuanTiEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody)
	{

		super.onHttpSuccess(urlType, responseBody);
		// Raw body is only logged; the parsed object arrives through the other overload.
		D.loge(responseBody);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj)
	{
		super.onHttpSuccess(urlType, responseObj);
		// A missing entity or result returns without touching the views, so the content area stays
		// as it was.
		entity = (ApiZhuanTiEntity) responseObj;
		if (entity == null || entity.result == null)
			return;

		updateViewDetails();
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable error)
	{
		super.onHttpFailure(statusCode, error);
		// The offline hint appears only when no data has loaded yet; after one success, a later
		// failure keeps the shown content and hides the hint.
		if (entity == null)
		{
			findViewById(R.id.no_net_hint).setVisibility(View.VISIBLE);
		} else
		{
			findViewById(R.id.no_net_hint).setVisibility(View.GONE);
		}
	}

	@Override
	public void onShareItemClick(int position)
	{
		// Nothing is shared before the data has come. Position 6 opens shareUrl through
		// ACTION_VIEW, and positions outside 0 to 6 do nothing.
		if (shareUrl == null)
		{
			return;
		}
		switch (position)
		{
		case 0:
			// 新浪微博
			View view = getWindow().getDecorView();
			// Weibo gets the window's decor view instead of sharePic.
			share.shareSina(view, shareTitle, shareSubTitle, shareUrl);
			break;
		case 1:
			// QQ空间
			share.shareQQ(QZone.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 2:
			// QQ
			share.shareQQ(QQ.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 3:
			// 微信
			share.shareWeChat1(shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 4:
			// 微信朋友圈
			share.shareWechatMoments(shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 5:
			// 微信收藏
			share.shareWeChat(WechatFavorite.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 6:
			// Opens shareUrl in whatever app handles the ACTION_VIEW Intent for that address.
			Uri uri = Uri.parse(shareUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
