/*
 * Shows one video lesson. It fetches the lesson's details by unit id, fills the page (cover,
 * title, introduction, people, episode and related grids, comments) and plays the lesson MP4 in
 * the embedded player, which has a full-screen toggle. Network replies arrive in onHttpSuccess and
 * are chained through mHandler, so details, then action-button icons, then the comment list are
 * requested one after another. The parsed details live in the shared entity field, which the
 * favourite, share, vote, play and episode handlers all read. Picking an episode in the player's
 * popup requests details for the new id; when they arrive, this activity relaunches itself with
 * the entity attached and finishes.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.music.app.DataApplication;
import com.music.app.db.Dao;
import com.music.app.domain.PlayList;
import com.music.app.utils.ShareUtils;
import com.music.app.utils.SharedUtils;
import com.music.app.weiget.SharePopup;
import com.music.app.weiget.SharePopup.OnShareItemClickListener;
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiAudioOperateEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiOpinionEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity.ApiUnitDetailsResult;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity.ApiUnitPeople;
import com.wellavex.xueshenggongkaike.network.response.ApiVoteResultEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.FileUtils;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;
import com.wellavex.xueshenggongkaike.tools.WinToast;
import com.tencent.qcload.playersdk.ui.PlayerActionInterface;
import com.tencent.qcload.playersdk.ui.TitleMenu;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every page button and as the share popup's item listener;
 * requestHttpPost, setProgressShown and the onHttp callbacks come from BaseHttpFragmentActivity.
 */
public class GongKaiKeVideoActivity extends BaseHttpFragmentActivity implements OnClickListener,OnShareItemClickListener{
	VideoRootFrame videoRootFrame;
	TextView videoInfo;
	TextView btnShare,btn_whole;
	TextView btnFavorite;
	TextView btnVote;
	TextView btnintroductionMore;
	LinearLayout contentLayout;
	private LinearLayout btnLayout;
	ImageView fengmianIv,playIv;
	TextView titleView;
	TextView nameView;
	TextView introductionView;

	LinearLayout layoutRemarks;
	LinearLayout remarksLayoutRoot;
	LinearLayout detailsLayoutRoot;
	LinearLayout layoutRecommend;
	LinearLayout layoutRecommendRoot;
	LinearLayout layoutXuanjiRoot;

	private ViewGroup commentLayout;

	ShareUtils share;

	/**
	 * Details of the current unit. It is set either from the relaunch intent or from the
	 * API_UNIT_DETAILS reply, and the click, share and episode code reads entity.result from it.
	 */
	ApiUnitDetailsEntity entity;
	DisplayImageOptions imageOptions;
	/**
	 * Cover height of one half-width grid cell at a 16:9 ratio; worked out in onCreate.
	 */
	int imgHeight;
	int videoHeight;

	public static final String KEY_UNIT_ID = "unit_id";
	/**
	 * Id sent with every request. onCreate overwrites it with the intent extra, or −1 when the
	 * extra is absent, and the episode popup reassigns it before requesting details again.
	 */
	private int unitId = 0;
	/**
	 * True while the introduction is collapsed to one line; btn_introduction_more flips it.
	 */
	boolean introductionSignalLine = true;
	/**
	 * Play list handed to the player; each play tap appends the lesson entry to it.
	 */
	List<VideoInfo> videos = new ArrayList<VideoInfo>();

	/**
	 * Chains the requests: message 10000 starts the icon request and 10001 the comment request.
	 * Because sendEmptyMessage queues them, each runs after the current callback has returned, not
	 * inside it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				getIcon();
				break;
			case 10001:
				getOpinion();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set by an episode pick, so the next details reply relaunches this activity with the new
	 * entity instead of only refreshing in place.
	 */
	boolean startNewAndFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongkaike_video);
		// A missing extra gives −1, which skips the details request below.
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, -1);

		imageOptions = new Builder()
				.showImageForEmptyUri(R.drawable.scanner_default)
				.showImageOnLoading(R.drawable.scanner_default)
				.showImageOnFail(R.drawable.scanner_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.build();
		//导航大小 视频大小
		imgHeight = (Utils.getScreenWidth(this)-Utils.dip2px(15))/2*9/16;
		// Both heights keep 16:9. imgHeight is for a grid cell half the width left after a 15dp
		// gutter, and videoHeight is for the full-width player. With a 1080 px screen and 15dp =
		// 45 px, imgHeight = (1035/2)*9/16 = 517*9/16 = 290 and videoHeight = 9720/16 = 607, each
		// step truncating.
		videoHeight = Utils.getScreenWidth(this)*9/16;
		
		// Must run after videoHeight is set, because it sizes the player and the cover with it.
		initViews();
		
		//获取之前的详情数据
		entity = (ApiUnitDetailsEntity) getIntent().getSerializableExtra("entity");

		// This is the path taken on relaunch from the episode popup. No details request is sent
		// here, so the icon and comment requests that its response chains are started directly.
		if(entity != null && entity.result != null){
			mHandler.sendEmptyMessage(10000);
			updateActivityTitle(entity.result.title);
			updateViewDetails();
			// Simulates the play tap so a relaunched episode starts without user action; the tap's
			// guard still stops it when lesson is null.
			playIv.performClick();
		}else if(unitId > 0){
			// The reply lands in onHttpSuccess, which renders the page and starts the icon and
			// comment chain. With neither an entity nor a positive id, nothing is requested.
			requestHttpNetwork();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every resume, including a return from the web or share screens, asking any
		// receiver of the stop_play_music action to stop.
		Intent i = new Intent();
		i.setAction("stop_play_music");
		sendBroadcast(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player after the base class has torn down.
		videoRootFrame.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:onBackPressed();break;
		case R.id.btn_favorite:collect();break;
		case R.id.btn_share: 
		{
			// share is assigned before the popup shows, and onShareItemClick relies on it being
			// set.
			SharePopup sp = new SharePopup(this);
			sp.setOnShareItemClickListener(this);
			share = ShareUtils.getInstance(this);
			sp.show();
		}
		break;
		case R.id.btn_whole:
		{
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("from", "whole");
			intent.putExtra("url", entity.result.href);
			UiUtils.startActivity(getActivity(), intent);
		}
		break;
		case R.id.btn_vote:
		{
			// Two gates apply: the user must be logged in, and SharedUtils.canVote must allow this
			// unit id. The saveVoteId call after a successful vote is what closes the second gate.
			if(((DataApplication)DataApplication.getAppContext()).isLogin()){
				if(SharedUtils.canVote(this, unitId + "")){
					vote();
				}else{
					new WiFiDialog(this, "今天投票机会已使用，明天再来支持Ta吧！").show();
				}
			}else{
				new WiFiDialog(this, "登录才能投票哦！").show();
			}
		}
		break;
		case R.id.btn_introduction_more:
		{
			introductionSignalLine = !introductionSignalLine;
			introductionView.setSingleLine(introductionSignalLine);
			// Collapsed shows a down arrow, expanded an up arrow.
			if(introductionSignalLine){
				btnintroductionMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
			}else{
				btnintroductionMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
			}
		}
		break;
		case R.id.btn_add_remark:
		{
			if(((DataApplication)DataApplication.getAppContext()).isLogin()){
				// The comment panel is an overlay in the layout; showing it also opens the
				// keyboard on its edit field.
				commentLayout.setVisibility(View.VISIBLE);
				Utils.showInputMethod(commentLayout.findViewById(R.id.remarkEdt));
			}else{
				new WiFiDialog(this, "登录才能评论哦！").show();
			}
		}
		break;
		case R.id.btn_details_more:
		{
			// Only the first person's page opens, and the tap does nothing when there are no
			// people.
			if(entity.result.people != null && entity.result.people.size() > 0){
				ApiUnitDetailsEntity.ApiUnitPeople people = entity.result.people.get(0);
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("url", people.href);
				UiUtils.startActivity(getActivity(), intent);
			}
		}
		break;
		case R.id.playIv:
		{	
			// nothing to play until the details have come with a lesson
			if(entity == null || entity.result == null || entity.result.lesson == null){break;}
			fengmianIv.setVisibility(View.GONE);
			playIv.setVisibility(View.GONE);
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.type = VideoInfo.VideoType.MP4;
			videoInfo.url = entity.result.lesson.url;
			// videos is a field, so the entry is appended to whatever the list already holds.
			videos.add(videoInfo);
			startPlayVideo(videos);
		}
		break;
		case R.id.cancelBtn:
			Utils.hideInputMethod(this);
			commentLayout.setVisibility(View.GONE);
			break;
		case R.id.submitBtn:
			EditText contentEdt = (EditText) commentLayout.findViewById(R.id.remarkEdt);
			String content = contentEdt.getText().toString();
			// Only an exact empty string is rejected; text made only of whitespace is sent.
			if(!"".equals(content)){
				Utils.hideInputMethod(this);
				commentLayout.setVisibility(View.GONE);
				addComment(content);
				contentEdt.setText("");
			}else{
				WiFiDialog dialog = new WiFiDialog(this, "请输入内容");
				dialog.show();
			}
			break;
		default:break;
		}
	}
	/**
	 * 评论
	 * @param content
	 */
	private void addComment(String content) {
		// Posts the text against the current unitId. The reply only shows a fixed toast and does
		// not reload the comment list.
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("id", String.valueOf(unitId));
		requestParams.put("content", content);
    	requestHttpPost(Protocol.ProtocolType.API_OPINION_ADD, requestParams, BaseEntity.class);
        
    	setProgressShown(true);
    }

	@Override
	public void onBackPressed() {
		backPressed();

	}
	private void backPressed(){
		// Back first leaves full screen and only closes the activity from the normal layout. The
		// player's own back menu calls this same method.
		if(videoRootFrame.isFullScreen())
			videoRootFrame.toggleFullScreen();
		else
			finish();
	}

	/**
	 * Binds the views and routes their clicks to onClick. The player's title bar gets three menus
	 * in order: back, collect and the episode list.
	 */
	void initViews(){
		//init video UI
		videoRootFrame = ((VideoRootFrame)findViewById(R.id.player));
        // The player height must be set before layout; videoHeight comes from onCreate.
        videoRootFrame.getLayoutParams().height = videoHeight;

        List<TitleMenu> videoTitleMenus=new ArrayList<TitleMenu>();
        TitleMenu back = new TitleMenu();
        back.action = new PlayerActionInterface() {
			@Override
			public void action() {
				backPressed();
			}
		};
        videoTitleMenus.add(back);
        TitleMenu collect = new TitleMenu();
        collect.action = new PlayerActionInterface() {
			@Override
			public void action() {
				collect();
			}
		};
		videoTitleMenus.add(collect);
		TitleMenu anthology = new TitleMenu();
		anthology.MenuText = "选集";
		anthology.action = new PlayerActionInterface() {
			@Override
			public void action() {
				// Built on each tap, so it lists the episodes of whatever entity is current at
				// that moment.
				SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(GongKaiKeVideoActivity.this, null);
				View v = videoRootFrame.findViewById(R.id.title_icon_3);
				// Anchored at the bottom right of the player's title_icon_3 view, lifted by 30dp.
				menuWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.RIGHT, 0, -Utils.dip2px(30));
			}
		};
		videoTitleMenus.add(anthology);
        videoRootFrame.setMenu(videoTitleMenus);

		videoInfo = (TextView) findViewById(R.id.video_info);
		btnShare = (TextView) findViewById(R.id.btn_share); 
		btnShare.setOnClickListener(this);
		btnFavorite = (TextView) findViewById(R.id.btn_favorite); 
		btnFavorite.setOnClickListener(this);
		btnVote = (TextView) findViewById(R.id.btn_vote); 
		btnVote.setOnClickListener(this);
		btn_whole = (TextView) findViewById(R.id.btn_whole); 
		btn_whole.setOnClickListener(this);
		btnintroductionMore = (TextView) findViewById(R.id.btn_introduction_more);
		btnintroductionMore.setOnClickListener(this);
		introductionView = (TextView) findViewById(R.id.introduction_view);

		findViewById(R.id.btn_details_more).setOnClickListener(this);
		detailsLayoutRoot = (LinearLayout) findViewById(R.id.details_layout_roots);
		
		findViewById(R.id.btn_xuanji_more).setOnClickListener(this);
		layoutXuanjiRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);

		layoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
		layoutRecommendRoot = (LinearLayout) findViewById(R.id.recommend_layout_roots);

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		findViewById(R.id.btn_add_remark).setOnClickListener(this);
		findViewById(R.id.web_back).setOnClickListener(this);
		layoutRemarks = (LinearLayout) findViewById(R.id.layout_remarks);
		remarksLayoutRoot = (LinearLayout) findViewById(R.id.remarks_layout_roots);

		titleView = (TextView) findViewById(R.id.title);
		nameView = (TextView) findViewById(R.id.sub_title);

		fengmianIv = (ImageView)findViewById(R.id.fengmianIv);
		fengmianIv.getLayoutParams().height = videoHeight;
		playIv = (ImageView)findViewById(R.id.playIv);
		playIv.setOnClickListener(this);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		
		//commentLayout
		commentLayout = (ViewGroup) findViewById(R.id.commentLayout);
		// Cancel and submit live inside the overlay, so they are looked up from commentLayout.
		commentLayout.findViewById(R.id.cancelBtn).setOnClickListener(this);
		commentLayout.findViewById(R.id.submitBtn).setOnClickListener(this);
	}

	/**
	 * Needs entity.result to be non-null; both callers check this first.
	 */
	void updateViewDetails(){
		contentLayout.setVisibility(View.VISIBLE);
		ApiUnitDetailsResult result = entity.result;
		nameView.setText(result.name);
		titleView.setText(result.title);
		videoInfo.setText(result.title);
		
		// 展示详情页
		ImageLoader.getInstance().displayImage(entity.result.pic, fengmianIv, imageOptions);
		introductionView.setText(result.introduction);
		// Any positive is_collect shows the favourited state, both on the page button and on the
		// player's title_icon_2.
		if(result.is_collect > 0){
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorited, 0, 0);
			((ImageButton)videoRootFrame.findViewById(R.id.title_icon_2)).setImageResource(R.drawable.video_collected);
		}else{
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorite, 0, 0);
			((ImageButton)videoRootFrame.findViewById(R.id.title_icon_2)).setImageResource(R.drawable.video_collect);
		}
		updatePeopleDetails(result.people);
		// album fills the episode grid (type 1) and rel the recommended grid (type 2); an empty or
		// null list hides that section.
		updateAlbumLayout(result.album, 1);
		updateAlbumLayout(result.rel, 2);
		
		// Every render stores a play-history record of type "2" keyed by the unit id.
		PlayList playlist = new PlayList(unitId + "", result.pic, result.title, result.sub_title, result.introduction, "2", result.name);
		Dao.getInstance(this).createOrUpdatePlayRecord(playlist);
		
		// An is_vote of 1 shows the button with the current count, and any other value hides it.
		// The icon reply can show it again for type 6.
		btnVote.setVisibility(entity.result.is_vote == 1 ? View.VISIBLE : View.GONE);
		btnVote.setText(entity.result.vote + "");
	}

	void updateActivityTitle(String title){
	}

	/**
	 * cate 1 opens the audio screen and any other cate opens a new video screen; both receive the
	 * id as unit_id.
	 */
	private void onAlbumItemClicked(int unitId,int cate){
		Intent intent = new Intent(getActivity(),GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if(cate == 1){
			intent = new Intent(getActivity(),GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}
	/**
	 * Lays albums out two per row in list_gongkaike_item rows. Type 1 targets the episode root,
	 * type 2 the recommended root, and any other type draws nothing.
	 */
	private void updateAlbumLayout(List<ApiUnitDetailsEntity.ApiUnitAlbum> albums, int type){
		if(albums == null || albums.size() == 0){
			if(type == 1){
				findViewById(R.id.layout_xuanji).setVisibility(View.GONE);
			}else{
				findViewById(R.id.layout_recommend).setVisibility(View.GONE);
			}
			return;
		}
		LinearLayout rootView=null;
		if(type == 1){
			rootView = layoutXuanjiRoot;
		}else if(type == 2){
			rootView = layoutRecommendRoot;
		}else{
			return ;
		}
		
		rootView.removeAllViews();
		// Rows = ceil(size / 2). For example, 5 items give 2 + 1 = 3 rows, and the last row holds
		// index 4 on the left only.
		int count = albums.size()/2;
		if(albums.size()%2 == 1){
			count ++;
		}
		int bounds = Utils.dip2px(15);
		LinearLayout leftLayout,rightLayout;
        for (int index=0;index <count;index++){
        	//add left item
            View childView = getActivity().getLayoutInflater().inflate(R.layout.list_gongkaike_item, null);
            leftLayout = (LinearLayout) childView.findViewById(R.id.left_layout_item);
            rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);
            
            ImageView topImg = (ImageView) childView.findViewById(R.id.left_item_top);
            topImg.getLayoutParams().height = imgHeight;
            TextView middleTitle = (TextView) childView.findViewById(R.id.left_item_middle);
            TextView bottomText = (TextView) childView.findViewById(R.id.left_item_bot);
            int postion = index*2;
            final ApiUnitDetailsEntity.ApiUnitAlbum item = albums.get(postion);
            ImageLoader.getInstance().displayImage(item.pic, topImg, imageOptions);
            middleTitle.setText(item.title);
            bottomText.setText(item.name);
			// cate 2 shows the video icon and any other value the audio icon; the icon bounds run
			// from 1 to 15dp in pixels.
			Drawable drawable = getResources().getDrawable(item.cate == 2 ? R.drawable.icon_video : R.drawable.icon_audio);
			drawable.setBounds(1, 1, bounds,bounds);
			bottomText.setCompoundDrawables(drawable, null, null, null);
			
            // Copied into finals for the listener; this local shadows the unitId field.
            final int unitId = item.id;
            final int cate = item.cate;
            leftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAlbumItemClicked(unitId, cate);
				}
			});
            //add right item
			if(postion+1 < albums.size()){
				final ApiUnitDetailsEntity.ApiUnitAlbum item2 = albums.get(postion+1);
				ImageView topImg2 = (ImageView) childView.findViewById(R.id.right_item_top);
	            topImg2.getLayoutParams().height = imgHeight;
	            TextView middleTitle2 = (TextView) childView.findViewById(R.id.right_item_middle);
	            TextView bottomText2 = (TextView) childView.findViewById(R.id.right_item_bot);
	            ImageLoader.getInstance().displayImage(item2.pic, topImg2, imageOptions);
	            middleTitle2.setText(item2.title);
	            bottomText2.setText(item2.name);
				Drawable drawable2 = getResources().getDrawable(item2.cate == 2 ? R.drawable.icon_video : R.drawable.icon_audio);
				drawable2.setBounds(1, 1, bounds,bounds);
				bottomText2.setCompoundDrawables(drawable2, null, null, null);
				
	            final int uintId2 = item2.id;
	            final int cate2 = item2.cate;
	            rightLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAlbumItemClicked(uintId2, cate2);
					}
				});
			}else{
				rightLayout.setVisibility(View.INVISIBLE);
			}
            
            rootView.addView(childView);
        }
	}

	/**
	 * Lists every person with a round head image; an empty or null list hides the whole details
	 * section.
	 */
	private void updatePeopleDetails(final List<ApiUnitPeople> peoples){
		if(peoples == null || peoples.size() == 0){
			findViewById(R.id.layout_details).setVisibility(View.GONE);
			return;
		}
        detailsLayoutRoot.removeAllViews();
        int count = peoples.size();
        DisplayImageOptions headImgOptions = new Builder()
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header)
				.displayer(new RoundedBitmapDisplayer(360))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.build();
        for (int index = 0; index < count; index++) {
			final ApiUnitDetailsEntity.ApiUnitPeople item = peoples.get(index);
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_people_item, null);
			ImageView topImg = (ImageView) childView.findViewById(R.id.people_img);
			TextView title = (TextView) childView.findViewById(R.id.people_name);
			TextView message = (TextView) childView.findViewById(R.id.people_attribute);
			ImageLoader.getInstance().displayImage(item.head, topImg, headImgOptions);
			title.setText(item.name);
			message.setText(item.attribute);
			detailsLayoutRoot.addView(childView);
			childView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),GongKaiKeMingJiaActivity.class);
					// Types "3" and "4" pick dedicated screens; any other type, including null,
					// falls back to the MingJia screen.
					if("3".equals(item.type)){
						intent = new Intent(getActivity(),GongKaiKeFengCaiActivity.class);
					}
					else if("4".equals(item.type)){
						intent = new Intent(getActivity(),GongKaiKeZhuanTiActivity.class);
					}
					intent.putExtra("unit_id", Integer.valueOf(item.id));
					UiUtils.startActivity(getActivity(), intent);
				}
			});
		}
	}

	/**
	 * Rebuilds the comment rows from scratch on each reply, replacing any earlier rows.
	 */
	private void updateOpinion(List<ApiOpinionEntity.CourseItem> peoples){
		remarksLayoutRoot.removeAllViews();
        int count = peoples.size();
        DisplayImageOptions headImgOptions = new Builder()
				.showImageForEmptyUri(R.drawable.icon_shortcut)
				.showImageOnLoading(R.drawable.icon_shortcut)
				.showImageOnFail(R.drawable.icon_shortcut)
				.displayer(new RoundedBitmapDisplayer(360))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.build();
        for (int index = 0; index < count; index++) {
			ApiOpinionEntity.CourseItem item = peoples.get(index);
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_opinion_item, null);
			ImageView topImg = (ImageView) childView.findViewById(R.id.people_img);
			TextView title = (TextView) childView.findViewById(R.id.people_name);
			TextView sub = (TextView) childView.findViewById(R.id.people_sub);
			TextView time = (TextView) childView.findViewById(R.id.time);
			// avatar is a path on the server, so the default host is prepended to it.
			ImageLoader.getInstance().displayImage(new StringBuilder(Protocol.DEFAULT_HOST).append(item.avatar).toString(), topImg, headImgOptions);
			// An empty or null username gets a fixed anonymous label.
			title.setText(TextUtils.isEmpty(item.username)?"匿名用户":item.username);
			sub.setText(item.content);
			time.setText(item.add_time);
			remarksLayoutRoot.addView(childView);
		}
	}


	@Override
	protected void requestHttpNetwork() {
		// The base hook runs first. getIcon calls only this base hook, so that it does not
		// re-enter this override.
		super.requestHttpNetwork();
		
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("id", String.valueOf(unitId));
    	requestHttpPost(Protocol.ProtocolType.API_UNIT_DETAILS, requestParams, ApiUnitDetailsEntity.class);
        
    	setProgressShown(true);
	}
	private void collect(){
		// Exactly 1 sends a delete; any other value, including 2 or more, sends an add. The reply,
		// not this call, updates is_collect and the icons.
		if(entity.result.is_collect==1){
			Map<String,String> requestParams = new HashMap<String,String>();
			requestParams.put("id", String.valueOf(unitId));
	    	requestHttpPost(Protocol.ProtocolType.API_DELETE_COLLECT, requestParams, BaseEntity.class);
	    	setProgressShown(true);
		}else{
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("id", String.valueOf(unitId));
			requestHttpPost(Protocol.ProtocolType.API_ADD_COLLECT,
					requestParams, BaseEntity.class);
			setProgressShown(true);
		}
	}
	private void vote(){
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("id", String.valueOf(unitId));
    	// The reply updates the count and records the vote for this unit id.
    	requestHttpPost(Protocol.ProtocolType.API_VOTE, requestParams, ApiVoteResultEntity.class);
        
    	setProgressShown(true);
	}
	private void getIcon(){
		// Calls the base method directly. Calling requestHttpNetwork() would hit the override and
		// post another details request, whose reply would send 10000 again and loop.
		super.requestHttpNetwork();
		
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("id", String.valueOf(unitId));
    	requestHttpPost(Protocol.ProtocolType.API_UNIT_DETAILS_ICON, requestParams, ApiAudioOperateEntity.class);
        
    	setProgressShown(true);
	}
	/**
	 * Last request in the chain; its reply rebuilds the comment rows.
	 */
	private void getOpinion(){
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("id", String.valueOf(unitId));
        requestHttpPost(Protocol.ProtocolType.API_OPINION, requestParams, ApiOpinionEntity.class);
        setProgressShown(true);
	}
	
	void startPlayVideo(List<VideoInfo> videos){
		// Repeats the play tap's guard, so any caller is held until lesson details exist.
		if(entity == null || entity.result == null || entity.result.lesson == null){return;}

	    // Player errors and state changes are only logged.
	    videoRootFrame.setListener(new PlayerListener(){
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				D.loge("player on error:"+e);
			}
			@Override
			public void onStateChanged(int state) {
				D.loge("player states:"+state);
			}
	 	});
	    videoRootFrame.play(videos);
	    // Keeps the display awake while the player is shown.
	    videoRootFrame.setKeepScreenOn(true);
	    videoRootFrame.setToggleFullScreenHandler(new UiChangeInterface() {
			
			@Override
			public void OnChange() {
				// 全屏和小屏切换通知函数
				if (videoRootFrame.isFullScreen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
					videoRootFrame.getLayoutParams().height = videoHeight;
				}else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					findViewById(R.id.title_bar).setVisibility(View.GONE);
					// For example, a 1920 px screen with a 72 px status bar gives 1848 px.
					videoRootFrame.getLayoutParams().height = Utils.getScreenHeight(getApplicationContext()) - getStatusBarHeight();
					TextView videoBackTv = ((TextView)videoRootFrame.findViewById(R.id.video_back));
					videoBackTv.setText(entity.result.title);
				}
			}
		});
	    
	    videoRootFrame.requestFocus();
	}

	/**
	 * Reads the platform status_bar_height dimension and returns 0 when the resource is not found;
	 * the full-screen player then takes the whole screen height.
	 */
	public int getStatusBarHeight() {
	    int result =0;
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
	}
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String bodyString) {
		super.onHttpSuccess(protocolType, bodyString);
		
		// Each raw body is written to 1.log under the cache path and also logged.
		String file = FileUtils.getFileCachePath(getActivity()) +"/1.log";
		FileUtils.stringToFile(file, bodyString);
		D.loge(bodyString);
	}
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object bodyObject) {
		super.onHttpSuccess(urlType,bodyObject);
		
		if(urlType == Protocol.ProtocolType.API_UNIT_DETAILS){//获取详情
			// Sent before the code check, so the icon request follows every details reply, even a
			// failed one.
			mHandler.sendEmptyMessage(10000);
			entity = (ApiUnitDetailsEntity) bodyObject;
			// After an episode pick, this hands the entity to a fresh instance, which renders and
			// auto-plays it in onCreate, and closes this one. The code below still updates the
			// finishing instance.
			if(startNewAndFinish){
				Intent intent = new Intent(this, GongKaiKeVideoActivity.class);
				intent.putExtra("entity", entity);
				intent.putExtra("unit_id", unitId);
				startActivity(intent);
				finish();
			}
			// Only code 1 with a result renders the page.
			if(entity.code == 1 && entity.result != null){
				updateActivityTitle(entity.result.title);
				updateViewDetails();
			}
			
		}else if(urlType == Protocol.ProtocolType.API_UNIT_DETAILS_ICON){//获取详情画面图标
			// Also queued before the code check, so the comments load whatever the icon reply
			// says.
			mHandler.sendEmptyMessage(10001);
			ApiAudioOperateEntity entity = (ApiAudioOperateEntity) bodyObject;
			if(entity.code == 1 && entity.result != null){
				// The server decides which action buttons appear. Every child of btnLayout is
				// hidden, then types 0 (favourite), 1 (share), 5 (btn_whole) and 6 (vote) are
				// shown again. For example, types [1, 6] leave only share and vote visible;
				// unknown types are skipped.
				for(int i=0; i<btnLayout.getChildCount(); i++){btnLayout.getChildAt(i).setVisibility(View.GONE);}
				for(int i=0; i<entity.result.size(); i++){
					ApiAudioOperateEntity.M item = entity.result.get(i);
					switch (item.type) {
					case 0:{
						btnFavorite.setVisibility(View.VISIBLE);
						// more equal to "1" marks the unit as already favourited.
						btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, "1".equals(item.more)?R.drawable.icon_favorited:R.drawable.icon_favorite, 0, 0);
						break;
					}
					case 1:{
						btnShare.setVisibility(View.VISIBLE);
						break;
					}
					case 5:{
						btn_whole.setVisibility(View.VISIBLE);
						break;
					}
					case 6:{
						btnVote.setVisibility(View.VISIBLE);
						break;
					}
					default:break;
					}
				}
			}
		}
		else if(urlType == Protocol.ProtocolType.API_ADD_COLLECT){//添加收藏
			BaseEntity entity = (BaseEntity) bodyObject;
			if(entity.code == 1){
				Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
				// Keeps entity in step, so the next collect() tap sends a delete.
				this.entity.result.is_collect = 1;
				btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorited, 0, 0);
				ImageButton btn = (ImageButton)videoRootFrame.findViewById(R.id.title_icon_2);
				if(btn != null){
					// Both the background and the image of the player's title icon are switched.
					btn.setBackgroundResource(R.drawable.video_collected);
					btn.setImageResource(R.drawable.video_collected);
				}
			}else{
				String message = entity.message;
				// An empty server message falls back to a fixed failure text.
				if(TextUtils.isEmpty(message)){message = "添加收藏失败";}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();;
			}
		}else if(urlType == Protocol.ProtocolType.API_DELETE_COLLECT){//取消收藏
			BaseEntity entity = (BaseEntity) bodyObject;
			if(entity.code == 1){
				Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
				// Reset, so the next collect() tap sends an add.
				this.entity.result.is_collect = 0;
				btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorite, 0, 0);
				ImageButton btn = (ImageButton)videoRootFrame.findViewById(R.id.title_icon_2);
				if(btn != null){
					btn.setBackgroundResource(R.drawable.video_collect);
					btn.setImageResource(R.drawable.video_collect);
				}
			}else{
				String message = entity.message;
				if(TextUtils.isEmpty(message)){message = "取消收藏失败";}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}else if(urlType == Protocol.ProtocolType.API_VOTE){
			ApiVoteResultEntity entity = (ApiVoteResultEntity) bodyObject;
			if(entity != null){
				if(entity.code == 1){
					// On success the count comes from the reply. Saving the id makes canVote
					// refuse this unit afterwards.
					btnVote.setText(entity.result.vote + "");
					SharedUtils.saveVoteId(this, unitId+"");
					new WiFiDialog(this, "投票成功").show();
				}else{
					new WiFiDialog(this, entity.message+"").show();
				}
			}else{
				BaseEntity baseEntity = (BaseEntity) bodyObject;
				if(baseEntity != null){
					new WiFiDialog(this, baseEntity.message+"").show();
				}
			}
		}
		else if(urlType == Protocol.ProtocolType.API_OPINION_ADD){//用户评论
			// Only a fixed toast is shown; the comment list is not reloaded.
			WinToast.toast(this, "审核中");
		}
		else if(urlType == Protocol.ProtocolType.API_OPINION){//用户评论列表
			ApiOpinionEntity entity = (ApiOpinionEntity) bodyObject;
			if(entity != null && entity.code == 1){
				// A failure code leaves the current rows in place.
				updateOpinion(entity.result);
			}
		}
	}
	
	@Override
	public void onShareItemClick(int position) {
		// Every target shares the same per-unit page URL built from unitId, with the title as
		// heading and name as text. Positions map to 0 shareSina, 1 QZone, 2 QQ, 3 Wechat, 4
		// WeChat Moments, 5 WechatFavorite and 6 opening the page.
		String courseTitle = entity.result.title;
		String url = "http://share-host.example/share/" + unitId + ".html" ;
		switch (position) {
		case 0:
			View view = this.getWindow().getDecorView();
			share.shareSina(view,courseTitle,entity.result.name,url);
			break;
		case 1:
			share.shareQQ(QZone.NAME,courseTitle,entity.result.name,entity.result.pic,url);
			break;
		case 2:
			share.shareQQ(QQ.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 3:
			share.shareWeChat(Wechat.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 4:
			share.shareWechatMoments(courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 5:
			share.shareWeChat(WechatFavorite.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 6:
			// Hands the page URL to whichever app handles ACTION_VIEW, then falls through to
			// default, which only breaks.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		default:
			break;
		}
	}
	
	//选集弹出窗口
	class SelectPicPopupWindow extends PopupWindow {   
        /**
         * Builds a scrolling vertical list of the titles in entity.result.album; nothing is listed
         * when details or the album are absent.
         */
        public SelectPicPopupWindow(Activity context,OnClickListener itemsOnClick) {
            super(context);
            
            ScrollView scrollView = new ScrollView(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(layout);
            
            if(entity != null && entity.result != null && entity.result.album != null){
				int count = entity.result.album.size();
		        for (int index = 0; index < count; index++) {
					final ApiUnitDetailsEntity.ApiUnitAlbum item = entity.result.album.get(index);
					View childView = getActivity().getLayoutInflater().inflate(R.layout.list_video_xuanji_item, null);
		            TextView title = (TextView) childView.findViewById(R.id.title);
		            title.setText(item.title);
		            childView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Switches to the picked episode: the new id and the flag make the
							// details reply relaunch this screen with that episode.
							unitId = item.id;
							startNewAndFinish = true;
							requestHttpNetwork();
						}
					});
		            layout.addView(childView);
				}
            }
            
            this.setContentView(scrollView);
            // 200dp wide and full height. It is focusable and has a background drawable, which
            // lets PopupWindow take input and close on back or on an outside touch, over a
            // translucent dark fill.
            this.setWidth(Utils.dip2px(200));
            this.setHeight(LayoutParams.MATCH_PARENT);
            
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
            
            // Returning true consumes touches that reach the list container itself, so they are
            // not passed on.
            layout.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
           		}
			});
        }
    }

	
}
