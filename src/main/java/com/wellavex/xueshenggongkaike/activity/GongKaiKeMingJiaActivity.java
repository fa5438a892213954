/*
 * Shows a profile page for the id passed as the unit_id extra. onCreate binds the views and posts
 * a details request. When that response arrives, the page fills in the name, the attribute text, a
 * round head image and a list of folder headers, and it sets the share fields. Tapping a folder
 * header posts a request for that folder's items, and the response rebuilds the whole list with
 * those items under the header. The buttons open web pages or the channel screen, or they show a
 * dialog when the loaded data lacks the needed value.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiFolderItemsEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMingJiaEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongKaiKeMingJiaActivity extends BaseHttpFragmentActivity implements SharePopup.OnShareItemClickListener {
	/**
	 * The channel screen also uses this key when it opens this page, so both screens pass the id
	 * under one name.
	 */
	public static final String KEY_UNIT_ID	= "unit_id";

	
	/**
	 * The id is 0 when the extra is absent. It is sent as "id" in both requests, and it is placed
	 * in the share URL and in the intent for the channel screen.
	 */
	int unitId;
	DisplayImageOptions imageOptions;
	
	ImageView headImgView;
	TextView userNameView;
	TextView detailsView;
	LinearLayout xuanjiLayoutRoot;
	/**
	 * Holds the index of the folder whose items are shown, and -1 means none. So the first build
	 * after the details arrive lists headers only.
	 */
	int selectedIndex = -1;
	
	/**
	 * Stays null until the details response arrives. The dynamic, yueke and pindao buttons check
	 * it before they read it.
	 */
	ApiMingJiaEntity entity;
	/**
	 * Holds the list from the last folder response with code 1, replacing any earlier list. It
	 * stays null until then.
	 */
	List<ApiFolderItemsEntity.Result> folderItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gongkaike_mingjia);
		
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
		
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.scanner_default)
		.showImageOnLoading(R.drawable.scanner_default)
		.showImageOnFail(R.drawable.scanner_default)
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true).cacheInMemory(false).build();
		
		initViews();
		
		// Runs after initViews, so the response handler finds every view already bound.
		requestHttpNetwork();
	}
	
	
	void initViews() {
		headImgView = (ImageView) findViewById(R.id.head_img);
		userNameView = (TextView) findViewById(R.id.user_name);
		detailsView = (TextView) findViewById(R.id.details_view);
		xuanjiLayoutRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);
		
		findViewById(R.id.btn_details_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", entity.result.url);
				// from=1 is also sent by the dynamic button, and the yueke button sends 3.
				intent.putExtra("from", 1);
				intent.putExtra("name", entity.result.name);
				UiUtils.startActivity(getActivity(), intent);
			}
		});

		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharePopup sp = new SharePopup(GongKaiKeMingJiaActivity.this);
				sp.setOnShareItemClickListener(GongKaiKeMingJiaActivity.this);
				// The share helper is fetched when the popup opens, so onShareItemClick has it by
				// the time a popup item calls back.
				share = ShareUtils.getInstance(GongKaiKeMingJiaActivity.this);
				sp.show();
			}
		});

		findViewById(R.id.btn_dynamic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dynamic page opens only when the flag is true. A false flag, or no data
				// loaded yet, shows the no-news dialog.
				if(null!=entity&&null!=entity.result&&entity.result.is_dynamic){
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", entity.result.dynamic);
					intent.putExtra("from", 1);
					intent.putExtra("name", entity.result.name);
					UiUtils.startActivity(getActivity(), intent);
				}else{
					new WiFiDialog(GongKaiKeMingJiaActivity.this, "抱歉,该名家暂时还没有新动态哦！").show();
				}
				
			}
		});

		findViewById(R.id.btn_yueke).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only apply equal to 1 opens pay_url. Any other value, or no data loaded yet,
				// shows the no-service dialog.
				if(null!=entity&&null!=entity.result&&entity.result.apply==1){
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", entity.result.pay_url);
					intent.putExtra("from", 3);
					intent.putExtra("name", entity.result.name);
					UiUtils.startActivity(getActivity(), intent);
				}else{
					new WiFiDialog(GongKaiKeMingJiaActivity.this, "抱歉，该名家尚未开通辅导服务").show();
				}
			}
		});

		findViewById(R.id.btn_pindao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The channel is open only when m_title is non-null and non-empty. The channel
				// screen gets this page's unitId, not an id taken from the response.
				if(null!=entity&&null!=entity.result&&null!=entity.result.m_title&&!entity.result.m_title.equals("")){
					Intent intent = new Intent(GongKaiKeMingJiaActivity.this, GongKaiKePinDaoActivity.class);
					intent.putExtra(GongKaiKePinDaoActivity.KEY_UNIT_ID, unitId);
					UiUtils.startActivity(GongKaiKeMingJiaActivity.this, intent);
				}else{
					new WiFiDialog(GongKaiKeMingJiaActivity.this, "抱歉，该名家尚未开通频道").show();
				}
			}
		});

	}
	
	void updateViewDetails() {
		// The root layout stays hidden until details arrive, so an empty page is never shown.
		findViewById(R.id.mingjia_roots_layout).setVisibility(View.VISIBLE);
		detailsView.setText(entity.result.attribute);
		userNameView.setText(entity.result.name);
		// These local options use a RoundedBitmapDisplayer with radius 360, which draws the head
		// image as a round image. default_header stands in while the image loads, when it fails,
		// or when the URI is empty.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnLoading(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
		.displayer(new RoundedBitmapDisplayer(360))
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true).cacheInMemory(false).build();
		ImageLoader.getInstance().displayImage(entity.result.head, headImgView, imageOptions);
		updateXuanJiDetails();
		
		// Until this line runs, shareUrl is null and the share callback returns early. For
		// example, unitId 42 gives DEFAULT_HOST + "famous/42.html".
		shareTitle = entity.result.name+"_学声公开课";
		shareSubTitle = "app.lecture-hall.example";
		sharePic = entity.result.head;
		shareUrl = Protocol.DEFAULT_HOST + "famous/"+unitId+".html";
		Log.i("",shareUrl);
	}

	void updateXuanJiDetails() {
		// Clears the list first so that each call rebuilds it from scratch. The method runs again
		// after every successful folder response.
		xuanjiLayoutRoot.removeAllViews();
		// Returning after the clear leaves the list empty when there are no folders.
		if(entity.result.folder == null || entity.result.folder.size() <= 0) {
			return;
		}
		
		int count = entity.result.folder.size();
		
		for(int index=0; index<count; index++) {
			final int currentIndex = index;
			final ApiMingJiaEntity.Folder item = entity.result.folder.get(index);
			
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_mingjia_media_folder, null);
			TextView title = (TextView) childView.findViewById(R.id.folder_name);
			// Builds the header text from the title and count. For example, c_title "Songs" with
			// count 5 becomes "Songs(5)".
			String titleName = String.format("%s(%d)", item.c_title, item.count);
			title.setText(titleName);
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the request is sent here. The list is rebuilt when the response
					// arrives, and by then selectedIndex holds this header's index.
					requestFolderItems(String.valueOf(item.c_id));		
					selectedIndex = currentIndex;
				}
			});
			xuanjiLayoutRoot.addView(childView);
			
			// the selected folder shows its loaded items right below its header
			if(selectedIndex == index && folderItems != null) {
				for(int itor=0; itor<folderItems.size(); itor++) {
					childView = getActivity().getLayoutInflater().inflate(R.layout.list_mingjia_media_folder_item, null);
					final ApiFolderItemsEntity.Result result = folderItems.get(itor);
					title = (TextView) childView.findViewById(R.id.folder_item);
					title.setText(result.title);
					childView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
							intent.putExtra("unit_id", result.id);
							// A cate of 1 switches to the audio screen. Any other value keeps the
							// video intent built just above.
							if(result.cate==1){
								intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
								intent.putExtra("unit_id", result.id);
							}
							UiUtils.startActivity(getActivity(), intent);
						}
					});
					xuanjiLayoutRoot.addView(childView);
				}
			}
		}
	}
	
	/**
	 * The unit id and the folder's c_id go together as form fields. The result comes back through
	 * the API_FOLDER_ITEMS branch of onHttpSuccess.
	 */
	void requestFolderItems(String cid) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestParams.put("c_id", cid);
		requestHttpPost(Protocol.ProtocolType.API_FOLDER_ITEMS, requestParams, ApiFolderItemsEntity.class);
		setProgressShown(true);
	}
	
	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(Protocol.ProtocolType.API_MINGJIA_DETAILS, requestParams, ApiMingJiaEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody) {
		super.onHttpSuccess(urlType, responseBody);
		// Only logs the raw body. The typed overload below updates the screen.
		D.loge(responseBody);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		
		// Both requests share this callback, so the protocol type decides which response was
		// parsed.
		if(urlType == Protocol.ProtocolType.API_MINGJIA_DETAILS) {
			entity = (ApiMingJiaEntity) responseObj;
			// The entity is stored before this check. A response without a result still replaces
			// the stored entity, but the views keep their old content.
			if(entity == null || entity.result==null) {
				return;
			}
			
			updateViewDetails();
			
		}else if(urlType == Protocol.ProtocolType.API_FOLDER_ITEMS){
			ApiFolderItemsEntity itemsEntity = (ApiFolderItemsEntity) responseObj;
			// Only code 1 updates the list. Other codes keep the previous items and layout.
			if(itemsEntity.code == 1) {
				folderItems = itemsEntity.result;
				updateXuanJiDetails();
			}
		}
	}
	
	/**
	 * These fields are filled by updateViewDetails and read by onShareItemClick.
	 */
	String shareTitle ;
	String shareSubTitle ;
	String sharePic ;
	String shareUrl ;
	private ShareUtils share;

	/**
	 * The positions follow the order of the popup items: 0 to 6. Any other value is ignored, and
	 * nothing is shared before the data has come.
	 */
	@Override
	public void onShareItemClick(int position) {
		if (shareUrl == null) {
			return;
		}
		switch (position) {
		case 0: {// 新浪微博
			// Sina sharing takes the window's decor view and no picture URL, unlike the other
			// targets.
			View view = getWindow().getDecorView();
			share.shareSina(view, shareTitle, shareSubTitle, shareUrl);
			break;
		}
		case 1:// qq空间
			share.shareQQ(QZone.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 2:// qq好友
			share.shareQQ(QQ.NAME, shareTitle, shareSubTitle, sharePic, shareUrl);
			break;
		case 3:
			// 微信好友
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
			// 浏览器打开
			Uri uri = Uri.parse(shareUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
