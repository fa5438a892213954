/*
 * Shows a channel page for the unit_id passed in. onCreate binds the views and posts one
 * media-details request. Its response fills in the name, the attribute text, a round head image
 * and a row for each media item. A row opens the video screen, or the audio screen when its cate
 * is 1. Tapping the header area opens one of three screens, chosen by the response's type, and
 * passes each one the same id.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.app.activity.GlobleSearchActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMediaPinDaoEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GongKaiKePinDaoActivity extends BaseHttpFragmentActivity {
	public static final String KEY_UNIT_ID	= "unit_id";

	int unitId;
	DisplayImageOptions imageOptions;
	
	ApiMediaPinDaoEntity entity;
	ImageView headImgView;
	TextView attributeView;
	TextView titleView;
	LinearLayout mediasLayoutRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gongkaike_pindao);
		
		// The id is 0 when the extra is absent. It is sent as "id", and it is forwarded to
		// whichever screen the header tap opens.
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
		
		// These options are used for the media thumbnails in addProdsLayout. The head image uses
		// rounded options built locally in updateViewDetails.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.scanner_default)
		.showImageOnLoading(R.drawable.scanner_default)
		.showImageOnFail(R.drawable.scanner_default)
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true).cacheInMemory(false).build();
		
		initViews();
		requestHttpNetwork();
	}
	
	void initViews() {
		headImgView = (ImageView) findViewById(R.id.head_img);
		// The attribute text goes into the user_name view, and the name goes into the title view.
		attributeView = (TextView) findViewById(R.id.user_name);
		titleView = (TextView) findViewById(R.id.title);
		mediasLayoutRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);
		
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_home_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GongKaiKePinDaoActivity.this,GlobleSearchActivity.class));
			}
		});
		
		findViewById(R.id.pindao_user_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Types 0 to 2 open the profile screen under its key constant. Types 3 and 4 use
				// the literal "unit_id". Any other type does nothing.
				switch (entity.result.type) {
				case 0:
				case 1:
				case 2:{
					Intent intent = new Intent(getActivity(), GongKaiKeMingJiaActivity.class);
					intent.putExtra(GongKaiKeMingJiaActivity.KEY_UNIT_ID, unitId);
					UiUtils.startActivity(getActivity(), intent);
					break;
					}
				case 3:{
					Intent intent = new Intent(getActivity(), GongKaiKeFengCaiActivity.class);
					intent.putExtra("unit_id", unitId);
					UiUtils.startActivity(getActivity(), intent);
					break;
					}
				case 4:{
					Intent intent = new Intent(getActivity(), GongKaiKeZhuanTiActivity.class);
					intent.putExtra("unit_id", unitId);
					UiUtils.startActivity(getActivity(), intent);
					break;
					}
				default:
					break;
				}
			}
		});
	}
	
	void updateViewDetails() {
		// The root layout stays hidden until details arrive.
		findViewById(R.id.pindao_roots_layout).setVisibility(View.VISIBLE);
		attributeView.setText(entity.result.attribute);
		titleView.setText(entity.result.name);
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnLoading(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
		.displayer(new RoundedBitmapDisplayer(360))
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true).cacheInMemory(false).build();
		ImageLoader.getInstance().displayImage(entity.result.head, headImgView, imageOptions);
		addProdsLayout();
	}
	
	void addProdsLayout() {
		List<ApiMediaPinDaoEntity.Media> medias = entity.result.media;
		// An empty or missing list returns before removeAllViews, so rows added by an earlier call
		// would stay.
		if(medias == null || medias.size() <= 0) {
			return;
		}
		
		int count = medias.size();
		mediasLayoutRoot.removeAllViews();
		
		for(int index=0; index<count; index++) {
			// Each row's listener holds its own final item, so each row opens that item's id and
			// category.
			final ApiMediaPinDaoEntity.Media item = medias.get(index);
			
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_mingjia_media_item, null);
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAlbumItemClicked(item.id, item.cate);
				}
			});
			
			ImageView topImg = (ImageView) childView.findViewById(R.id.media_img);
			TextView title = (TextView) childView.findViewById(R.id.media_name);
			
			ImageLoader.getInstance().displayImage(item.pic, topImg, imageOptions);
			title.setText(item.title);
			mediasLayoutRoot.addView(childView);
		}
	}
	
	/**
	 * The parameter hides the field of the same name. The media item's id is passed on, not the
	 * channel id. A cate of 1 opens the audio screen, and any other value opens the video screen.
	 */
	private void onAlbumItemClicked(int unitId, int cate) {
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if(cate==1){
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}
	
	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(Protocol.ProtocolType.API_MEDIA_DETAILS, requestParams, ApiMediaPinDaoEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody) {
		super.onHttpSuccess(urlType, responseBody);
		D.loge(responseBody);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		
		// The object is cast without checking urlType, because this screen issues only the
		// API_MEDIA_DETAILS request.
		entity = (ApiMediaPinDaoEntity) responseObj;
		if(entity == null || entity.result==null) {
			return;
		}
		
		updateViewDetails();
	}
}
