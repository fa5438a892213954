/*
 * Feeds a home-screen list from one mixed list whose elements' runtime types pick the row layout.
 * Each element is one of: a section title string, a Map keyed "3", "4", "5" or "shortcut" holding
 * a list of entries, an activity item, or a nested List. getItemViewType classifies each element.
 * getView then inflates the matching layout once, keeps a BaseHolder subclass in the view's tag,
 * and calls update on every bind. Holders fill images, text and click listeners, and those
 * listeners start the detail activities. setShortCut replaces the shortcut entries in place and
 * redraws.
 */
package com.music.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.app.activity.Home;
import com.music.app.activity.MingJiaActivity;
import com.music.app.activity.MoreActListActivity;
import com.music.app.activity.MoreActivity;
import com.music.app.activity.RecordAddActivity;
import com.music.app.weiget.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.network.response.ApiHomeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiIconEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreActEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.List;
import java.util.Map;

public class HomePageAdapter extends BaseAdapter{

    /**
     * Row view-type ids returned by getItemViewType; they must stay in 0..getViewTypeCount()-1
     * because ListView uses them to index its recycle bins.
     */
    public static final int ITEM_TITLE_MORFE = 0;//标题
    public static final int ITEM_GKK = 1;//公开课小条目
    public static final int ITEM_ACT = 2;//活动大条目
    public static final int ITEM_MINGJIA = 3;//名家
    public static final int ITEM_XSPD = 4;//学生频道
    public static final int ITEM_SHORTCUT = 5;//快捷方式
    public static final int ITEM_BANNER = 6;//banner

	private Context context;
	/**
	 * Raw list of mixed element types; its order is the row order, and each element's class or Map
	 * keys decide its row layout.
	 */
	private List mList;
	private LayoutInflater inflater;
	
	private int imgHeight;
	private DisplayImageOptions imageOptions;
	
	public HomePageAdapter(Context context,List<?> list)
	{
		this.context = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
		
		// Shared image options for the two-column and activity rows: one placeholder for empty
		// URIs, loading and failure, RGB_565 to halve bitmap memory, and disk caching only.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.scanner_default)
                .showImageOnLoading(R.drawable.scanner_default).showImageOnFail(R.drawable.scanner_default)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true).cacheInMemory(false)
                .build();
		
		// Height for each image in a two-column row: half the screen width after a 15dp gap, at a
		// 16:9 ratio; with a 1080px screen and 45px for 15dp, (1035)/2 = 517, then 517*9/16 =
		// 290px in integer math.
		imgHeight = (Utils.getScreenWidth(context)-Utils.dip2px(15))/2*9/16;
		
		// The 15dp size is reused as the square bound of the audio and video icons in Holder2.
		bounds = Utils.dip2px(15);
	}
	
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must notify
	 * afterwards for the list view to redraw.
	 */
	public void setData(List list)
	{
		mList = list;
	}
	
	/**
	 * Puts new shortcut entries into the first Map that already has a "shortcut" key and redraws;
	 * if the list is null or empty, or no such Map exists, nothing changes.
	 */
	public void setShortCut(List<ApiIconEntity.CourseItem> datas)
	{
		if(mList==null || mList.size()<=0)
			return;
		for (int i = 0; i < mList.size(); i++) {
			if((mList.get(i) instanceof Map)){
				Map map = (Map) mList.get(i);
				
				if(map.containsKey("shortcut"))
				{
					
					// The Map is changed in place, so the same entry list later reaches
					// HolderShortCut.update through getItem.
					map.put("shortcut", datas);
					mList.set(i, map);
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	

	@Override
	public int getCount() {
		// Returning 0 on a null list keeps ListView from calling getItem or getItemViewType, which
		// do not check for null.
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Starts as ITEM_GKK, so a Map that has key "3", or none of the known keys, is drawn as a
		// two-column course row.
		int type = 1;
		if(mList.get(position) instanceof String)
		{
			type = ITEM_TITLE_MORFE;
		}
		else if(mList.get(position) instanceof Map)
		{
			Map<String, Object> item = (Map<String, Object>) mList.get(position);
			// Key "3" takes priority: a Map holding "3" stays ITEM_GKK even if it also holds "4",
			// "5" or "shortcut".
			if(!item.containsKey("3"))
			{
				if(item.containsKey("4"))
					type = ITEM_MINGJIA;
				else if(item.containsKey("5"))
					type = ITEM_XSPD;
				else if(item.containsKey("shortcut"))
					type = ITEM_SHORTCUT;
			}
		}
		else if(mList.get(position) instanceof ApiHomeDatasEntity.ActivDataItem)
		{
			type = ITEM_ACT;
		}
		else if(mList.get(position) instanceof List)
		{
			type = ITEM_BANNER;
		}
		else
		{
			// Any element that is not a String, Map or List is also treated as an activity row.
			type = ITEM_ACT;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Seven types, matching ids 0 to 6 defined above.
		return 7;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Called when a shortcut tile with a null type is tapped; the listener receives a null View.
	 */
	private View.OnClickListener shortCutMoreClickListener;
	
	public void setShortCutMoreClickListener(View.OnClickListener listener)
	{
		shortCutMoreClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		BaseHolder holder = null;

		// Logs every bind to standard output, with position, the recycled view and its type.
		System.out.println("getView "+position+" "+convertView+" type = "+type);
		// A recycled view always has the same type as the position, because ListView sorts
		// recycled views by getItemViewType, so its tag holder can be reused as is.
		if(convertView==null)
		{
			switch (type) {
			case ITEM_TITLE_MORFE:
				convertView = inflater.inflate(R.layout.home_item_title, null);
				holder = new Holder1(convertView);
				break;
			case ITEM_GKK:
				convertView = inflater.inflate(R.layout.list_gongkaike_item, null);
				holder = new Holder2(convertView);
				break;
			case ITEM_ACT:
				convertView = inflater.inflate(R.layout.list_huodong_item, null);
				holder = new HolderAct(convertView);
				break;
			case ITEM_MINGJIA:
				convertView = inflater.inflate(R.layout.list_media_channel_item, null);
				holder = new HolderMingJia(convertView);
				break;
			case ITEM_XSPD:
				convertView = inflater.inflate(R.layout.list_media_channel_item, null);
				holder = new HolderXSPD(convertView);
				break;
			case ITEM_SHORTCUT:
				convertView = inflater.inflate(R.layout.home_item_flowlayout, null);
				holder = new HolderShortCut(convertView);
				break;
			default:
				break;
			}
			
			// The holder travels with the view through its tag, so later binds of a recycled view
			// skip inflation and findViewById.
			convertView.setTag(holder);
		}
		else
		{
			holder = (BaseHolder) convertView.getTag();
		}
		
		// update runs on every bind, new or recycled, so each holder must reset all text, images,
		// visibility and listeners it touches.
		holder.update(getItem(position));

		return convertView;
	}
	
	/**
	 * Shows up to eight shortcut tiles in a FlowLayout; the inflated layout root is the FlowLayout
	 * itself.
	 */
	class HolderShortCut extends BaseHolder{
		FlowLayout flowLayout;
		public HolderShortCut(View v)
		{
			flowLayout = (FlowLayout) v;
		}
		@Override
		public void update(Object object) {
			// Four tiles per row: with a 1080px screen each tile is 1080/4 - 1 = 269px wide; the
			// 1px less keeps four tiles from overflowing one line.
			int width = Utils.getScreenWidth(context)/4-1;
			
			Map<String, Object> mapData = (Map<String, Object>) object;
			List<ApiIconEntity.CourseItem> datas = (List<ApiIconEntity.CourseItem>) mapData.get("shortcut");
			if(datas!=null)
			{
			int count = datas.size();
			// Children are rebuilt only when the entry count differs from the current tile count,
			// so a rebind with the same count reuses the existing tiles.
			if(count!=flowLayout.getChildCount()) //重新赋值
			{
				flowLayout.removeAllViews();
				// At most eight tiles are created, even if more entries arrive.
				for (int i = 0; i < count && i<8; i++) {
					final View itemLayout = LayoutInflater.from(context).inflate(R.layout.item_icon, flowLayout,false);
					itemLayout.setLayoutParams(new FlowLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
					flowLayout.addView(itemLayout);
				}
			}
			// 超过8个时只保留前7个和最后一个
			if(count>8){
				ApiIconEntity.CourseItem last = datas.get(datas.size()-1);
				// Example with 10 entries: the last entry is kept aside, indices 9, 8 and 7 are
				// removed to leave entries 0 to 6, and the kept last entry is added back as the
				// eighth.
				for (int i = count-1; i >= 7 ;i--) {
					datas.remove(i);
				}
				
				datas.add(last);
				count = 8;
			}
			
			for (int i = 0; i < count; i++) {
				final ImageView topImg = (ImageView) flowLayout.getChildAt(i).findViewById(R.id.iv);
				// Called without imageOptions, so the shortcut icons use the loader's default
				// options and not the placeholders above.
				ImageLoader.getInstance().displayImage(datas.get(i).pic, topImg);
				final TextView topTitle = (TextView) flowLayout.getChildAt(i).findViewById(R.id.tv);
				topTitle.setText(datas.get(i).title);
				
				// The type string and item are captured as finals because each tile's listener
				// runs later, after this loop has moved on.
				final String mtype = datas.get(i).type;
				
				final ApiIconEntity.CourseItem item = datas.get(i);
				flowLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mtype !=null)
						{
						// The type must be a decimal string; Integer.valueOf throws
						// NumberFormatException for anything else. Unlisted numbers do nothing.
						switch (Integer.valueOf(mtype)) {
						// Types 2 to 6 all open MoreActivity, passing the same type string on as
						// its "type" extra.
						case 2:
							startMoreActivity(mtype);
							break;
						case 3:
							startMoreActivity(mtype);
							break;
						case 4:
							startMoreActivity(mtype);
							break;
						case 5:
							startMoreActivity(mtype);
							break;
						case 6:
							startMoreActivity(mtype);
							break;
						case 7://名家
							Intent intent2 = new Intent(context, MingJiaActivity.class);
							intent2.putExtra("type", "1");
							context.startActivity(intent2);
							break;
						case 8://活动
							Intent intent4 = new Intent(context, MoreActListActivity.class);
							context.startActivity(intent4);
							break;
						case 9://记录
							context.startActivity(new Intent(context, RecordAddActivity.class));
							break;
						case 10: // 网页跳转
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", item.href);
							// This and the other UiUtils.startActivity calls cast context to
							// Activity, so the adapter must be built with an Activity context.
							UiUtils.startActivity((Activity)context, intent);
							break;
						// Type 11 picks the screen by l_type: "0", "1" or "2" open the
						// name-library screen, "3" the showcase, "4" the topic screen; other
						// l_type values do nothing. c_id must parse as an int.
						case 11: // c_id 和  L_type
							if("0".equals(item.l_type) || "1".equals(item.l_type) || "2".equals(item.l_type))
							{
								//公开课
								Intent intent2311 = new Intent(context, GongKaiKeMingJiaActivity.class);
								intent2311.putExtra("unit_id", Integer.valueOf(item.c_id));
								UiUtils.startActivity((Activity)context, intent2311);
							}
							else if("3".equals(item.l_type))
							{
								//风采
								Intent intent2312 = new Intent(context, GongKaiKeFengCaiActivity.class);
								intent2312.putExtra("unit_id", Integer.valueOf(item.c_id));
								UiUtils.startActivity((Activity)context, intent2312);
							}
							else if("4".equals(item.l_type))
							{
								//专题
								Intent intent2313 = new Intent(context, GongKaiKeZhuanTiActivity.class);
								intent2313.putExtra("unit_id", Integer.valueOf(item.c_id));
								UiUtils.startActivity((Activity)context, intent2313);
							}
							break;
						case 12: // 专题
							Intent intent24 = new Intent(context, GongKaiKeZhuanTiActivity.class);
							intent24.putExtra("unit_id", Integer.valueOf(item.c_id));
							UiUtils.startActivity((Activity)context, intent24);
							break;

						default:
							break;
						}
						}else if(shortCutMoreClickListener !=null){
							shortCutMoreClickListener.onClick(null);
						}
						
					}
				});
			}
			}
		}
	}

	/**
	 * Opens MoreActivity with the given type string as its "type" extra; shared by the shortcut
	 * tiles and the section header for type "3".
	 */
	private void startMoreActivity(String type) {
		Intent it = new Intent(context, MoreActivity.class);
		it.putExtra("type", type);
		context.startActivity(it);
	}
	
	/**
	 * Each row layout has one holder subclass. update receives the raw list element and casts it
	 * to the shape its view type expects.
	 */
	abstract class BaseHolder {
		public abstract void update(Object object);
	}
	
	/**
	 * Section header row: the element's string is the title, and the same text picks what the
	 * "more" button opens.
	 */
	class Holder1 extends BaseHolder{
		
		TextView title,moreBtn;
		
		public Holder1(View view)
		{
			title = (TextView) view.findViewById(R.id.title);
			moreBtn = (TextView) view.findViewById(R.id.moreBtn);
		}

		@Override
		public void update(Object object) {
			title.setText(object.toString());
			final String str = object.toString();
			// The listener is replaced on every bind, so a recycled header never keeps a previous
			// title's target.
			moreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Titles must match these literals exactly; a title with no branch leaves the
					// button doing nothing.
					if("公开课".equals(str)){
						Intent intent = new Intent(context, MoreActivity.class);
						intent.putExtra("type", "1");
						context.startActivity(intent);
					}else if("作品库".equals(str)){
						Intent intent = new Intent(context, MoreActivity.class);
						intent.putExtra("type", "2");
						context.startActivity(intent);
					}else if("专题".equals(str)){
						Intent intent = new Intent(context, MoreActivity.class);
						intent.putExtra("type", "5");
						context.startActivity(intent);
					}
					else if("名家库".equals(str)){
						Intent intent = new Intent(context, MingJiaActivity.class);
						intent.putExtra("type", "1");
						context.startActivity(intent);
					}else if("活动".equals(str)){
						Intent intent = new Intent(context, MoreActListActivity.class);
						context.startActivity(intent);
					}else if("风采展示".equals(str)){
						Intent intent = new Intent(context, MoreActivity.class);
						intent.putExtra("type", "4");
						context.startActivity(intent);
					}else if("学声频道".equals(str)){
						startMoreActivity("3");
					}
					
				}
			});
		}
	}
	
	/**
	 * Square size in pixels of the audio and video icons, set once in the constructor from 15dp.
	 */
	int bounds;//视频音频icon大小
	
	/**
	 * Two-column course row: reads the entry list under key "3", fills the left column from entry
	 * 0 and the right column from entry 1 when present.
	 */
	class Holder2 extends BaseHolder {
		LinearLayout leftLayout,rightLayout;
		ImageView ivL,ivR;
		TextView title,middleTitle,middleTitle1,bottomText,bottomText1;
		public Holder2(View childView)
		{
			leftLayout =(LinearLayout) childView.findViewById(R.id.left_layout_item);
			rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);
			ivL = (ImageView) childView.findViewById(R.id.left_item_top);
			ivR  = (ImageView) childView.findViewById(R.id.right_item_top);
			
			// Image heights are set once, when the view is inflated; recycled views keep them, so
			// update does not set them again.
			ivL.getLayoutParams().height=imgHeight;
			ivR.getLayoutParams().height = imgHeight;
			
			middleTitle = (TextView) childView.findViewById(R.id.left_item_middle);
			middleTitle1 = (TextView) childView.findViewById(R.id.right_item_middle);
			
			bottomText = (TextView) childView.findViewById(R.id.left_item_bot);
			bottomText1 = (TextView) childView.findViewById(R.id.right_item_bot);
		}
		@Override
		public void update(Object object) {
			Map<String, Object> mapData = (Map<String, Object>) object;
			List<ApiHomeDatasEntity.UnitDataItem> datas = (List<ApiHomeDatasEntity.UnitDataItem>) mapData.get("3");
			// The list must hold at least one entry, since entry 0 is read without a size check.
			ApiHomeDatasEntity.UnitDataItem item = datas.get(0);
			ImageLoader.getInstance().displayImage(item.pic, ivL, imageOptions);
			middleTitle.setText(item.title);
			bottomText.setText(item.name);
			
			// cate 1 shows the audio icon and any other value the video icon; the same cate later
			// picks the player in play.
			Drawable drawable=context.getResources().getDrawable(item.cate==1?R.drawable.icon_audio:R.drawable.icon_video);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
			// first or the icon gets no size.
			drawable.setBounds(1,1,bounds,bounds);
			bottomText.setCompoundDrawables(drawable, null, null, null);
			
			final int unitId = item.id;
			final int cate = item.cate;
			leftLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					play(unitId, cate);
				}
			});
			
			if(datas.size()>1)
			{
				ApiHomeDatasEntity.UnitDataItem item1 = datas.get(1);
				ImageLoader.getInstance().displayImage(item1.pic, ivR, imageOptions);
				middleTitle1.setText(item1.title);
				bottomText1.setText(item1.name);
				
				Drawable drawable1=context.getResources().getDrawable(item1.cate==1?R.drawable.icon_audio:R.drawable.icon_video);
				drawable1.setBounds(1,1,bounds,bounds);
				bottomText1.setCompoundDrawables(drawable1, null, null, null);
				
				rightLayout.setVisibility(View.VISIBLE);
				
				final int unitId2 = item1.id;
				final int cate2 = item1.cate;
				rightLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						play(unitId2, cate2);
					}
				});
			}
			else
			{
				// INVISIBLE, not GONE, keeps the empty right column's space so the left item stays
				// half width.
				rightLayout.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Opens the video screen by default; for cate 1 it instead stores unitId and cate in
		 * Home's static fields and opens the audio screen, both with the "unit_id" extra.
		 */
		private void play(int unitId,int cate){
			Intent intent = new Intent(context, GongKaiKeVideoActivity.class);
			intent.putExtra("unit_id", unitId);
			if(cate==1)
			{
				Home.lastUnitId = unitId;
				Home.lastCate = cate;
				intent = new Intent(context, GongKaiKeAudioActivity.class);
				intent.putExtra("unit_id", unitId);
			}
			UiUtils.startActivity((Activity)context, intent);
		}
	}
	
	/**
	 * Two-column name-library row: reads the entry list under key "4", showing each entry's head
	 * image and name; entry 0 must exist and entry 1 is optional.
	 */
	class HolderMingJia extends BaseHolder {
		LinearLayout leftLayout,rightLayout;
		ImageView ivL,ivR,play_iv;
		TextView title,middleTitle,middleTitle1,bottomText,bottomText1;
		public HolderMingJia(View childView)
		{
			leftLayout =(LinearLayout) childView.findViewById(R.id.left_layout_item);
			rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);
			ivL = (ImageView) childView.findViewById(R.id.left_item_top);
			ivR  = (ImageView) childView.findViewById(R.id.right_item_top);
			
			ivL.getLayoutParams().height=imgHeight;
			ivR.getLayoutParams().height = imgHeight;
			
			middleTitle = (TextView) childView.findViewById(R.id.left_item_middle);
			middleTitle1 = (TextView) childView.findViewById(R.id.right_item_middle);
		}
		@Override
		public void update(Object object) {
			
			Map<String, Object> mapData = (Map<String, Object>) object;
			List<ApiHomeDatasEntity.LibDataItem> datas = (List<ApiHomeDatasEntity.LibDataItem>) mapData.get("4");
			final ApiHomeDatasEntity.LibDataItem item = datas.get(0);
			
			ImageLoader.getInstance().displayImage(item.head, ivL, imageOptions);
			middleTitle.setText(item.name);
			
			leftLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onMediaItemClicked(item.type, item);
				}
			});
			
			if(datas.size()>1)
			{
				final ApiHomeDatasEntity.LibDataItem item2 = datas.get(1);
				ImageLoader.getInstance().displayImage(item2.head, ivR, imageOptions);
				middleTitle1.setText(item2.name);
				
				rightLayout.setVisibility(View.VISIBLE);
				
				rightLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onMediaItemClicked(item2.type,item2);
					}
				});
			}
			else
			{
				rightLayout.setVisibility(View.INVISIBLE);
			}
		}
		 
		/**
		 * Chooses the screen from the entry's type: 0, 1 or 2 open the name-library screen, 3 the
		 * showcase, 4 the topic screen, each with the entry id as "unit_id"; any other type does
		 * nothing.
		 */
		private void onMediaItemClicked(int l_type,ApiHomeDatasEntity.LibDataItem mediaItem) {

	        Intent intent = null;
	        if (l_type == 2 || l_type == 1 || l_type == 0) {//名家
	            intent = new Intent(context, GongKaiKeMingJiaActivity.class);
	            intent.putExtra("unit_id", mediaItem.id);
	            UiUtils.startActivity((Activity)context, intent);
	        } else if (l_type == 3) {//风采
	            intent = new Intent(context, GongKaiKeFengCaiActivity.class);
	            intent.putExtra("unit_id", mediaItem.id);
	            UiUtils.startActivity((Activity)context, intent);
	        } else if(l_type == 4){//专题
	            intent = new Intent(context, GongKaiKeZhuanTiActivity.class);
	            intent.putExtra("unit_id", mediaItem.id);
	            UiUtils.startActivity((Activity)context, intent);
	        }
	    }
	}
	
	/**
	 * Two-column student channel row: reads the entry list under key "5", showing m_pic and
	 * m_title; entry 0 must exist, and both columns open the channel screen with the entry id.
	 */
	class HolderXSPD extends BaseHolder {
		LinearLayout leftLayout,rightLayout;
		ImageView ivL,ivR,play_iv;
		TextView title,middleTitle,middleTitle1,bottomText,bottomText1;
		public HolderXSPD(View childView)
		{
			leftLayout =(LinearLayout) childView.findViewById(R.id.left_layout_item);
			rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);
			ivL = (ImageView) childView.findViewById(R.id.left_item_top);
			ivR  = (ImageView) childView.findViewById(R.id.right_item_top);
			
			ivL.getLayoutParams().height=imgHeight;
			ivR.getLayoutParams().height = imgHeight;
			
			middleTitle = (TextView) childView.findViewById(R.id.left_item_middle);
			middleTitle1 = (TextView) childView.findViewById(R.id.right_item_middle);
		}
		@Override
		public void update(Object object) {
			
			Map<String, Object> mapData = (Map<String, Object>) object;
			List<ApiHomeDatasEntity.MediaDataItem> datas = (List<ApiHomeDatasEntity.MediaDataItem>) mapData.get("5");
			final ApiHomeDatasEntity.MediaDataItem item = datas.get(0);
			
			ImageLoader.getInstance().displayImage(item.m_pic, ivL, imageOptions);
			middleTitle.setText(item.m_title);
			
			leftLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(context, GongKaiKePinDaoActivity.class);
					intent.putExtra("unit_id", item.id);
					UiUtils.startActivity((Activity)context, intent);
				}
			});
			
			if(datas.size()>1)
			{
				final ApiHomeDatasEntity.MediaDataItem item2 = datas.get(1);
				ImageLoader.getInstance().displayImage(item2.m_pic, ivR, imageOptions);
				middleTitle1.setText(item2.m_title);
				
				rightLayout.setVisibility(View.VISIBLE);
				
				rightLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GongKaiKePinDaoActivity.class);
						intent.putExtra("unit_id", item2.id);
						UiUtils.startActivity((Activity)context, intent);
					}
				});
			}
			else
			{
				rightLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Large activity row bound to one ActivDataItem element; a tap opens the web view on the
	 * item's href.
	 */
	class HolderAct extends BaseHolder {
		ImageView topImg;
		TextView title, message;
		
		View childView;
		public HolderAct(View childView)
		{
			this.topImg = (ImageView) childView.findViewById(R.id.activ_img);
			this.title = (TextView) childView.findViewById(R.id.activ_title);
			this.message = (TextView) childView.findViewById(R.id.activ_message);
			this.childView = childView;
		}
		@Override
		public void update(Object object) {
			final ApiHomeDatasEntity.ActivDataItem item = (ApiHomeDatasEntity.ActivDataItem) object;
			ImageLoader.getInstance().displayImage(item.pic, topImg ,imageOptions);
			title.setText(item.title);
			message.setText(item.sub_title);
			
			// The listener is set on the whole row view kept from the constructor, and replaced on
			// every bind.
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("from", "act");
					intent.putExtra("url", item.href);
					// CateItem is an inner class, so it needs an ApiMoreActEntity instance to be
					// built; it copies the four display fields so the web view gets them as one
					// "entity" extra.
					ApiMoreActEntity.CateItem entity = new ApiMoreActEntity().new CateItem();
					entity.href = item.href;
					entity.pic = item.pic;
					entity.sub_title = item.sub_title;
					entity.title = item.title;
					// This putExtra overload needs CateItem to be Serializable or Parcelable.
					intent.putExtra("entity", entity);
					UiUtils.startActivity((Activity)context, intent);
				}
			});
		}
		
	}
}
