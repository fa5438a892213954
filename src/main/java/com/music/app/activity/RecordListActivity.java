/*
 * Shows the user's recordings as a sectioned list, merging local database rows with pages fetched
 * from the server when a user id is stored, and lets each item be edited, played, deleted, shared,
 * sent for review or released. Playback goes through a bound RecordPlayService whose messages
 * reach musicHandler, which writes state into the playing RecordInfo and redraws the adapter. The
 * indices isPlayingSection and isPlayingPosition and the isPlaying flag are the shared state that
 * ties playback to the rows and gates edit and delete. Actions that need an account go through
 * doSomething, which sends the user to Login first and replays the pending action from
 * onActivityResult. Local recordings are uploaded as multipart requests before sharing or review,
 * after which the list is rebuilt.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.db.Dao;
import com.music.app.domain.RecordInfo;
import com.music.app.domain.RecordSection;
import com.music.app.service.RecordPlayService;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.ShareUtils;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.CustomProgressDialog;
import com.music.app.weiget.RecordDialog;
import com.music.app.weiget.SharePopup;
import com.music.app.weiget.gridview.PinnedHeaderListView;
import com.music.app.weiget.gridview.PullToRefreshLayout;
import com.music.app.weiget.gridview.RecordListView;
import com.music.app.weiget.gridview.SectionedBaseAdapter;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.AsyncHttpWraper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;

/**
 * 录音作品列表
 * 
 */
public class RecordListActivity extends Activity implements PullToRefreshLayout.LoadDataListener,SharePopup.OnShareItemClickListener{

	/**
	 * Sections shown by the adapter. loadData and the server handler both reassign this field, so
	 * code must read the field each time rather than keep a reference to the list.
	 */
	List<RecordSection> records = new ArrayList<RecordSection>();
	private RecordListView listview;
	private RecordAdapter adapter;
	/**
	 * Created with the activity so the same connection can be passed to bindService in onCreate
	 * and to unbindService in onDestroy.
	 */
	private RecordPlayServiceConnection mConn = new RecordPlayServiceConnection();
	/**
	 * Null until onServiceConnected runs; both back handlers check for null before stopping.
	 */
	private RecordPlayService playService;
	/**
	 * Set and cleared only by musicHandler from player messages; while it is true, edit and delete
	 * are refused.
	 */
	private boolean isPlaying;//是否有录音在播放
	/**
	 * The libvlc EventHandler's handler found at creation, put back in onDestroy.
	 */
	private Handler lastHandler;
	/**
	 * Static and reloaded in each onCreate; the wait icon of the playing row runs it while that
	 * row is loading.
	 */
	static Animation animation;
	
	/**
	 * Section and position of the row last sent to the player. A value of -1 in both means no row
	 * is playing, and sectionRemoved keeps them in step when sections are deleted.
	 */
	private int isPlayingSection = -1;
	private int isPlayingPosition = -1;
	/**
	 * Read by onShareItemClick, so it must be set before the share popup is shown.
	 */
	private RecordInfo shareItem;//分享的作品
	/**
	 * Next server page to request, starting at 1. RecordHandler advances it only when a page
	 * returns rows, and a successful upload resets it to 1.
	 */
	private int currentPage = 1;//请求数据的页数
	/**
	 * Action type and row saved when login is needed; onActivityResult replays them only when all
	 * three differ from -1.
	 */
	private int todo_type = -1;//没有登录之前的操作类型
	private int todo_section = -1;
	private int todo_position = -1;
	
	/**
	 * Set in share() before the popup opens and used by onShareItemClick.
	 */
	private ShareUtils share;
	
	/**
	 * Scrolls the list from a queued message instead of at once, so the selection runs only after
	 * the edit click handler, which has just called notifyDataSetChanged, returns.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				// arg1 carries the item's position within its section, as set by the edit
				// listener.
				listview.getListView().setSelection(msg.arg1);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// Playback is stopped before closing because the service was started as well as bound, so
		// unbinding alone would not end it.
		findViewById(R.id.record_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(playService != null){
					playService.stop();
				}
				finish();
			}
		});
        listview = (RecordListView) findViewById(R.id.record_list);
        listview.setIsAllowPull(false);
        adapter = new RecordAdapter();
        listview.getListView().setAdapter(adapter);
        listview.setLoadDataListener(this);
        // The adapter and listener are set before loadData because loadData may call
        // notifyDataSetChanged and onLoadComplete immediately.
        loadData();
		
        // The handler in place on the shared libvlc EventHandler is saved and cleared here and
        // restored in onDestroy, so it is in place again once this screen is gone.
        EventHandler em = EventHandler.getInstance();
		lastHandler = em.getHandler();
		em.clearHandler();
		// Starting the service before binding lets it outlive this binding; BIND_AUTO_CREATE still
		// creates it if the start has not done so yet.
		Intent playIntent = new Intent(this, RecordPlayService.class);
		startService(playIntent);
		bindService(playIntent, mConn, BIND_AUTO_CREATE);
		
		animation = AnimationUtils.loadAnimation(this, R.anim.play_roatate);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Local rows always come first; in the logged-in branch, RecordHandler merges server pages
		// into this list.
		records = Dao.getInstance(this).getRecordSection();
		// With no stored user id, only local data is shown, and an empty result hides the list
		// entirely.
		if(TextUtils.isEmpty(SharedUtils.getUid(this))){
			if(records.size() == 0){
				listview.onLoadComplete(false, false);
				listview.setVisibility(View.GONE);
			}else{
				listview.onLoadComplete(false, true);
			}
			adapter.notifyDataSetChanged();
		}else{
			Map<String,String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(currentPage));
			// Page size is fixed at 5, the same as in loadServerData.
			params.put("pagesize", String.valueOf(5));
			HttpManager.post(RecordListActivity.this, "http://www.course-app.example/api/ushare", 
					params, new RecordHandler(RecordListActivity.this,false),15000);
		}
	}

	/**
	 * 获取时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime(long time) {
		// Formats a millisecond timestamp in the device's default locale and time zone; the
		// section headers use it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		return formatter.format(new Date(time));
	}
	
	/**
	 * 取消全部的编辑状态
	 */
	private void cancelEdit() {
		// Clears every item so that, after the edit listener marks its own item, at most one row
		// is in edit mode.
		for (RecordSection section : records) {
			for (RecordInfo info : section.getInfos()) {
				info.setEdit(false);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onCreate; the started service itself is not stopped here.
		unbindService(mConn);
		EventHandler em = EventHandler.getInstance();
		em.setHandler(lastHandler);
	}
	
	class RecordPlayServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName compName, IBinder service) {
			// The binder is cast to the service's own binder class, so the service must be bound
			// in the same process.
			RecordPlayService.RecordPlayControl control = (RecordPlayService.RecordPlayControl) service;
			playService = control.getService();
			// Stops anything left playing when this screen attaches, so no audio runs while no row
			// is marked as playing.
			playService.stop();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName compName) {
			
		}
	}
	
	@SuppressLint("InflateParams")
	private class RecordAdapter extends SectionedBaseAdapter{
		@Override
		public Object getItem(int section, int position) {
			return null;
		}
		@Override
		public long getItemId(int section, int position) {
			return 0;
		}
		@Override
		public int getSectionCount() {
			return records.size();
		}
		@Override
		public int getCountForSection(int section) {
			return records.get(section).getInfos().size();
		}
		@Override
		public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Views are inflated once per recycled row and cached in an ItemHolder stored on the
			// view's tag.
			if(convertView == null){
				holder = new ItemHolder();
				convertView = LayoutInflater.from(RecordListActivity.this).inflate(R.layout.record_item, null);
				holder.titleView = (EditText) convertView.findViewById(R.id.record_item_title);
				holder.subtitleView = (EditText) convertView.findViewById(R.id.record_item_subtitle);
				holder.iconView = (ImageView) convertView.findViewById(R.id.record_item_icon);
				holder.editView = (ImageView) convertView.findViewById(R.id.record_item_edit);
				holder.doneView = (TextView) convertView.findViewById(R.id.record_item_done);
				holder.playView = (ImageView) convertView.findViewById(R.id.record_item_play);
				holder.waitView = (ImageView) convertView.findViewById(R.id.record_item_wait);
				holder.barView = (ProgressBar) convertView.findViewById(R.id.record_item_bar);
				holder.currentView = (TextView) convertView.findViewById(R.id.record_item_current);
				holder.totalView = (TextView) convertView.findViewById(R.id.record_item_total);
				holder.shareView = (TextView) convertView.findViewById(R.id.record_item_share);
				holder.releaseView = (TextView) convertView.findViewById(R.id.record_item_release);
				holder.reviewView = (TextView) convertView.findViewById(R.id.record_item_review);
				holder.deleteView = (TextView) convertView.findViewById(R.id.record_item_delete);
				holder.areaView = convertView.findViewById(R.id.record_item_area);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}
			// Indices are rewritten on every bind, and the listeners below read them from
			// capturedHolder so they act on the row the view shows now.
			holder.section = section;
			holder.position = position;
			// item is fixed for this bind, and the click listeners created below act on it
			// directly.
			final RecordInfo item = records.get(section).getInfos().get(position);
			holder.titleView.setText(item.getTitle());
			holder.subtitleView.setText(item.getSubTitle());
			holder.totalView.setText(item.getTotalTime());
			
			final ItemHolder capturedHolder = holder;
			// Writes each text change straight into the RecordInfo at the holder's current
			// indices, so typed text survives recycling before Done is pressed.
			holder.titleView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					RecordInfo recordInfo = records.get(capturedHolder.section).getInfos().get(capturedHolder.position);
					recordInfo.setTitle(s.toString());
				}
			});
			holder.subtitleView.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					RecordInfo recordInfo = records.get(capturedHolder.section).getInfos().get(capturedHolder.position);
					recordInfo.setSubTitle(s.toString());
				}
			});
			
			// Edit mode swaps the edit icon for Done, focuses the title and opens the soft
			// keyboard on it.
			if(item.isEdit()){//可编辑状态
				holder.editView.setVisibility(View.GONE);
				holder.doneView.setVisibility(View.VISIBLE);
				holder.areaView.setBackgroundResource(R.drawable.shape_round_stroke_bg_grey);
				holder.subtitleView.setTextColor(Color.BLACK);
				holder.titleView.requestFocus();
				InputMethodManager inputManager =
			                (InputMethodManager)holder.titleView.getContext().
			                		getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.showSoftInput(holder.titleView, 0);
				System.out.println("title焦点:"+ holder.titleView.isFocused());
				System.out.println("sub焦点:"+ holder.subtitleView.isFocused());
			}else{
				holder.editView.setVisibility(View.VISIBLE);
				holder.doneView.setVisibility(View.GONE);
				holder.areaView.setBackgroundColor(Color.WHITE);
				holder.subtitleView.setTextColor(Color.parseColor("#A5A5A5"));
			}
			
			// Release is enabled only when status is true and the score is at least 8.0; a score
			// of 7.9 leaves it disabled even with status true.
			if(item.isStatus() && item.getScore() >= 8.0){
				holder.releaseView.setEnabled(true);
			}else{
				holder.releaseView.setEnabled(false);
			}
			
			holder.editView.setOnClickListener(new View.OnClickListener() {//编辑按钮监听
				@Override
				public void onClick(View v) {
					// Editing is blocked while isPlaying is true, which covers loading and playing
					// but not a paused row.
					if(isPlaying){
						Toast.makeText(RecordListActivity.this, "有作品正在播放,不可编辑", Toast.LENGTH_SHORT).show();
					}else{
						// The tags mark both fields as being edited; Done sets them back to false.
						capturedHolder.titleView.setTag(true);
						capturedHolder.subtitleView.setTag(true);
						capturedHolder.titleView.setEnabled(true);
						capturedHolder.subtitleView.setEnabled(true);
						cancelEdit();
						item.setEdit(true);
						adapter.notifyDataSetChanged();
						// Rows are redrawn first, and then the scroll is queued through mHandler.
						Message msg = new Message();
						msg.arg1 = position;
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			});
			
			holder.doneView.setOnClickListener(new View.OnClickListener() {//完成按钮监听
				@Override
				public void onClick(View v) {
					// Values are trimmed and saved, and the keyboard is hidden from whatever view
					// currently has focus.
					item.setEdit(false);
					capturedHolder.titleView.setTag(false);
					capturedHolder.subtitleView.setTag(false);
					item.setTitle(capturedHolder.titleView.getText().toString().trim());
					item.setSubTitle(capturedHolder.subtitleView.getText().toString().trim());
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                		InputMethodManager.HIDE_NOT_ALWAYS);
					adapter.notifyDataSetChanged();
					//保存信息到服务器或本地
					if(item.isUpload()){
						if(CheckNetState.getNetState(RecordListActivity.this) == 3){//无网络
							Toast.makeText(RecordListActivity.this, "请检查网络链接", Toast.LENGTH_SHORT).show();
						}else{
							// For an uploaded item, the edit goes to the server under its link id,
							// with the subtitle sent as notes; a local item is written to the
							// database instead.
							String linkId = item.getLinkId();
							String title = capturedHolder.titleView.getText().toString().trim();
							String subTitle = capturedHolder.subtitleView.getText().toString().trim();
							Map<String,String> params = new HashMap<String, String>();
							params.put("id", linkId);
							params.put("title", title);
							params.put("notes", subTitle);
							HttpManager.post(RecordListActivity.this, "http://www.course-app.example/api/usershare/edit", 
									params, new VolleryListener(RecordListActivity.this,true), 15000);
						}
					}else{
						Dao.getInstance(RecordListActivity.this).updateRecordInfo(item);
					}
				}
			});
			
			holder.playView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the row already sent to the player toggles it by the service's
					// state. Any other state, such as stopped or finished, sends the file to the
					// player again.
					if(capturedHolder.section == isPlayingSection && capturedHolder.position == isPlayingPosition){//点击当前项目
						if(playService.getPlayerState() == 3){//正在播放,则暂停播放
							playService.pause();
						}else if(playService.getPlayerState() == 4){//暂停状态,继续播放
							playService.continuePlay();
						}else{//其他状态,则直接播放
							playService.setHandler(musicHandler);
							playService.playRecord(item.getFilePath()); 
							isPlayingSection = capturedHolder.section;
							isPlayingPosition = capturedHolder.position;
						}
					}else{
						// A tap on another row switches the player to this row's file and moves
						// the playing indices, so the previous row is then drawn as idle.
						if(playService != null){
							playService.setHandler(musicHandler);
							playService.playRecord(item.getFilePath()); 
							isPlayingSection = capturedHolder.section;
							isPlayingPosition = capturedHolder.position;
						}
					}
				}
			});
			
			holder.shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Share, review and release all go through doSomething with types 1, 2 and 3,
					// which handles login and upload first.
					doSomething(1, capturedHolder.section, capturedHolder.position);
				}
			});
			
			holder.reviewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSomething(2, capturedHolder.section, capturedHolder.position);
				}
			});
			
			holder.releaseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSomething(3, capturedHolder.section, capturedHolder.position);
				}
			});
			
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PinnedHeaderListView list = (PinnedHeaderListView) listview.getListView();
					list.reset();
					// Deleting is refused while isPlaying is true; a paused row may be deleted,
					// and sectionRemoved adjusts the indices.
					if(isPlaying){
						Toast.makeText(RecordListActivity.this, "有作品正在播放,不可删除", Toast.LENGTH_SHORT).show();
					}else{
						// Either branch removes the whole section holding the item, not just the
						// item, and then shifts the playing indices.
						if(item.isUpload()){//已经上传,则服务器删除
							if(TextUtils.isEmpty(SharedUtils.getUid(RecordListActivity.this))){
								Toast.makeText(RecordListActivity.this, "未登录", Toast.LENGTH_SHORT).show();
							}else{
								if(CheckNetState.getNetState(RecordListActivity.this) == 3){
									Toast.makeText(RecordListActivity.this, "请先检查网络链接", Toast.LENGTH_SHORT).show();
								}else{
									Map<String,String> params = new HashMap<String, String>();
									// Reads the item by the holder's current indices at click
									// time.
									RecordInfo info = records.get(capturedHolder.section).getInfos().get(capturedHolder.position);
									params.put("id", info.getLinkId());
									System.out.println("删除:" + info.getSubTitle());
									HttpManager.post(RecordListActivity.this, "http://www.course-app.example/api/usershare/del", params, 
											new VolleryListener(RecordListActivity.this,true){
										@Override
										public void onResponse(String response) {
											super.onResponse(response);
											System.out.println("删除返回:" + response);
											Toast.makeText(RecordListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
											// The section is removed only after the server reports
											// success; on error the list is left unchanged.
											records.remove(capturedHolder.section);
											sectionRemoved(capturedHolder.section);
											if(records.size() == 0){
												listview.onLoadComplete(false, false);
												listview.setVisibility(View.GONE);
											}else{
												listview.onLoadComplete(false, true);
											}
											adapter.notifyDataSetChanged();
										}
										@Override
										public void onErrorResponse(VolleyError error){
											super.onErrorResponse(error);
											Toast.makeText(RecordListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
										}
									}, 15000);
								}
							}
						}else{//本地录音,则删除本地文件和数据库记录
							// A local item's database row and file are deleted and its section is
							// dropped without any network call.
							Dao.getInstance(RecordListActivity.this).deleteRecordInfo(item.getFilePath());
							Constants.deleteFile(item.getFilePath());
							records.remove(capturedHolder.section);
							sectionRemoved(capturedHolder.section);
							if(records.size() == 0){
								listview.onLoadComplete(false, false);
								listview.setVisibility(View.GONE);
							}else{
								listview.onLoadComplete(false, true);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			
			// Only the row matching the playing indices shows player progress. Every other row is
			// drawn idle, which also resets views recycled from a previously playing row.
			if(isPlayingSection == section && isPlayingPosition == position){
				// States come from musicHandler. State 0 shows the spinning wait icon, 1 and 3
				// hide it, and 3 also draws progress from getCurrent.
				switch (item.getState()) {
				case 0:
					holder.waitView.setVisibility(View.VISIBLE);
					holder.waitView.startAnimation(animation);
					break;
				case 1:
					holder.totalView.setText(item.getTotalTime());
					holder.playView.setImageResource(R.drawable.icon_pause);
					holder.waitView.clearAnimation();
					holder.waitView.setVisibility(View.GONE);
					break;
				case 3:
					holder.totalView.setText(item.getTotalTime());
					// The float progress value is cut to an int for the bar.
					holder.barView.setProgress((int)item.getCurrent());
					holder.currentView.setText(item.getCurrentTime());
					holder.playView.setImageResource(R.drawable.icon_pause);
					holder.waitView.clearAnimation();
					holder.waitView.setVisibility(View.GONE);
					break;
				case 2:
					holder.playView.setImageResource(R.drawable.icon_play);
					holder.waitView.clearAnimation();
					holder.waitView.setVisibility(View.GONE);
					break;
				case 4://播放停止
					holder.playView.setImageResource(R.drawable.icon_play);
					holder.currentView.setText("00:00");
					holder.totalView.setText(item.getTotalTime());
					holder.barView.setProgress(0);
					break;
				case 5://播放结束
					holder.barView.setProgress(0);
					holder.currentView.setText("00:00:00");
					holder.totalView.setText(item.getTotalTime());
					break;
				default:
					holder.playView.setImageResource(R.drawable.icon_play);
					holder.currentView.setText(item.getCurrentTime());
					holder.totalView.setText(item.getTotalTime());
					holder.barView.setProgress((int)item.getCurrent());
					break;
				}
			}else{//其他项目
				holder.playView.setImageResource(R.drawable.icon_play);
				holder.currentView.setText("00:00");
				holder.totalView.setText(item.getTotalTime());
				holder.barView.setProgress(0);
			}
			return convertView;
		}
		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			HeaderHolder holder = null;
			if(convertView == null){
				holder = new HeaderHolder();
				convertView = LayoutInflater.from(RecordListActivity.this).inflate(R.layout.record_header, null);
				holder.timeView = (TextView) convertView.findViewById(R.id.record_header_time);
				convertView.setTag(holder);
			}else{
				holder = (HeaderHolder) convertView.getTag();
			}
			RecordSection recordSection = records.get(section);
			holder.timeView.setText(getTime(recordSection.getTime()));
			if(recordSection.getState() == 1){
				holder.timeView.setTextColor(Color.BLACK);
			}else if(recordSection.getState() == 2){
				holder.timeView.setTextColor(Color.parseColor("#0F7FFA"));
			}
			return convertView;
		}
	}
	
	/**
	 * A paused work may be deleted: the playing indices follow the sections after it, and none is
	 * left playing when its own section goes.
	 */
	private void sectionRemoved(int section) {
		// For example, with section 4 playing, deleting section 2 moves it to 3, deleting section
		// 6 leaves it at 4, and deleting 4 clears both indices.
		if(section == isPlayingSection){
			isPlayingSection = -1;
			isPlayingPosition = -1;
		}else if(section < isPlayingSection){
			isPlayingSection--;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler musicHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Ignores messages when no row is playing or the list is empty, for example after the
			// playing section was deleted.
			if(records.size() != 0 && isPlayingSection != -1){
				RecordInfo info = records.get(isPlayingSection).getInfos().get(isPlayingPosition);
				switch (msg.what) {
				case 0://开始加载
					info.setState(0);
					isPlaying = true;
					break;
				case 1://准备完毕
					info.setState(1);
					// The service must send the bundle keys total_time, current and current_time
					// with messages 1 and 3.
					String totalTime = msg.getData().getString("total_time");
					info.setTotalTime(totalTime);
					isPlaying = true;
					break;
				case 3://正在播放
					info.setState(3);
					float current = msg.getData().getFloat("current");
					info.setCurrent(current);
					String currentTime = msg.getData().getString("current_time");
					String total_time = msg.getData().getString("total_time");
					info.setCurrentTime(currentTime);
					info.setTotalTime(total_time);
					isPlaying = true;
					break;
				case 2://暂停
					info.setState(2);
					isPlaying = false;
					break;
				case 4://停止播放
					info.setState(4);
					isPlaying = false;
					break;
				case 5://播放结束
					info.setState(5);
					isPlaying = false;
					break;
				default:
					break;
				}
				// Every message redraws all rows, including each progress tick.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onRefresh() {
		System.out.println("下拉...");
	}

	@Override
	public void onLoadMore() {
		System.out.println("loadMore...");
		// Requests currentPage, which RecordHandler has already advanced past the last page that
		// returned rows.
		loadServerData();
	}

	/**
	 * 加载服务器数据
	 */
	private void loadServerData() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("page", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(5));
		HttpManager.post(this, "http://www.course-app.example/api/ushare", 
				params, new RecordHandler(this,false),15000);
	}
	
	private static class HeaderHolder{
		public TextView timeView;
	}
	/**
	 * Cached row views plus the section and position last bound, which the row's listeners read at
	 * click time.
	 */
	private static class ItemHolder{
		public EditText titleView;
		public EditText subtitleView;
		public ImageView iconView;
		public ImageView editView;
		public TextView doneView;
		public ImageView playView;
		public ImageView waitView;
		public ProgressBar barView;
		public TextView currentView;
		public TextView totalView;
		public TextView shareView;
		public TextView releaseView;
		public TextView reviewView;
		public TextView deleteView;
		public View areaView;
		public int section;
		public int position;
	}
	
	/**
	 * 作品列表请求
	 */
	class RecordHandler extends VolleryListener{
		public RecordHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			System.out.println("response:" + response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if(code == 1){
					JSONArray arr = obj.optJSONArray("result");
					// An empty first page hides the list only if there are no local rows either;
					// an empty later page reports that there is no more data.
					if(arr.length() == 0){//没有数据
						if(currentPage == 1){//第一次加载
							if(records.size() == 0){//且本地数据也为空
								listview.onLoadComplete(false, false);
								listview.setVisibility(View.GONE);
							}else{
								listview.onLoadComplete(false, false);
							}
						}else{
							Toast.makeText(RecordListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							listview.onLoadComplete(false, false);
						}
					}else{
						//解析并添加数据
						currentPage ++;
						// parseRecord receives the current list, and its result replaces records.
						records = Constants.parseRecord(records,obj);
						listview.onLoadComplete(false, true);
					}
				}else{
					listview.onLoadComplete(false, false);
					Toast.makeText(RecordListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(RecordListActivity.this, "数据解析异常,请稍后再试", Toast.LENGTH_SHORT).show();
				// A parse failure keeps further loading possible, unlike a server error code.
				listview.onLoadComplete(false, true);
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onErrorResponse(VolleyError error){
			super.onErrorResponse(error);
			Toast.makeText(RecordListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			// A failure always ends loading, and the list is hidden when it has nothing to show.
			listview.onLoadComplete(false, false);
			if(records.size() == 0){
				listview.onLoadComplete(false, false);
				listview.setVisibility(View.GONE);
			}else{
				listview.onLoadComplete(false, false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 分享
	 */
	private void share(){
		SharePopup sp = new SharePopup(this);
		sp.setOnShareItemClickListener(this);
		// The ShareUtils instance is stored before the popup shows because onShareItemClick uses
		// it.
		share = ShareUtils.getInstance(this);
		sp.show();
	}

	@Override
	public void onShareItemClick(int position) {
		// Acts on shareItem, not on a row index. Positions 0 to 5 pass the title, subtitle, a
		// fixed logo URL and the share URL to a ShareUtils method, and 6 opens the share URL in a
		// browser.
		if(records.size() > 0){
			RecordInfo item = shareItem;
			String logoUrl = "http://app.course-app.example/statics/images/lgoo.png";
			switch (position) {
			case 0://新浪微博
				View view = getWindow().getDecorView();
				share.shareSina(view,item.getTitle(),item.getSubTitle(),item.getShareUrl());
				break;
			case 1://QQ空间
				share.shareQQ(QZone.NAME, item.getTitle(), 
						item.getSubTitle(), logoUrl, item.getShareUrl());
				break;
			case 2://QQ好友
				share.shareQQ(QQ.NAME, item.getTitle(), 
						item.getSubTitle(), logoUrl, item.getShareUrl());
				break;
			case 3://微信好友
				share.shareWeChat(Wechat.NAME, item.getTitle(), 
						item.getSubTitle(), logoUrl, item.getShareUrl());
				break;
			case 4://朋友圈
				share.shareWechatMoments(item.getTitle(), 
						item.getSubTitle(), logoUrl, item.getShareUrl());
				break;
			case 5://微信收藏
				share.shareWeChat(WechatFavorite.NAME, item.getTitle(), 
						item.getSubTitle(), logoUrl, item.getShareUrl());
				break;
			case 6://用浏览器打开链接
				Uri uri = Uri.parse(item.getShareUrl());
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also stops playback, like the on-screen back button, before the default handling
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(playService != null){
				playService.stop();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 作品操作:分享,点评,发布
	 * @param type 1分享,2点评,3发布
	 */
	private void doSomething(final int type,final int section,final int position){
		// Without a user id, the action and row are stored and Login is opened for a result;
		// onActivityResult replays this call.
		if(TextUtils.isEmpty(SharedUtils.getUid(this))){//未登录
			Intent intent = new Intent(RecordListActivity.this,Login.class);
			startActivityForResult(intent, 100);
			todo_type = type;
			todo_section = section;
			todo_position = position;
		}else{
			final RecordInfo item = records.get(section).getInfos().get(position);
			if(item.isUpload()){//已上传
				// An uploaded item needs a share URL before the popup opens. If it has none, the
				// server is asked for one first, and the popup opens only on code 1.
				if(type == 1){//分享
					if(TextUtils.isEmpty(item.getShareUrl())){
						shareItem = item;
						Map<String,String> params = new HashMap<String, String>();
						params.put("link_id", item.getLinkId());
						params.put("type", String.valueOf(type));
						params.put("title", item.getTitle());
						params.put("notes", item.getSubTitle());
						params.put("time", item.getTotalTime());
						// rec_time keeps the first ten digits of the record time; for a 13-digit
						// millisecond value such as 1234567890123 that gives 1234567890, whole
						// seconds. A value with fewer than ten digits makes substring throw.
						String rec_time = String.valueOf(item.getTime()).substring(0, 10);
						params.put("rec_time", rec_time);
						HttpManager.post(RecordListActivity.this, 
								"http://www.course-app.example/api/usershare", params,new VolleryListener
								(RecordListActivity.this,true){
							@Override
							public void onResponse(String response) {
								super.onResponse(response);
								try {
									JSONObject obj = new JSONObject(response);
									if(obj.optInt("code") == 1){
										String url = obj.optJSONObject("result").optString("url");
										item.setShareUrl(url);
										share();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, 15000);
					}else{
						shareItem = item;
						share();
					}
				}else if(type == 2 || type == 3){//点评,发布
					// Review and release send the same fields with their own type. On code 1 they
					// offer a dialog whose confirm button opens the web page.
					Map<String,String> params = new HashMap<String, String>();
					params.put("link_id", item.getLinkId());
					params.put("type", String.valueOf(type));
					params.put("title", item.getTitle());
					params.put("notes", item.getSubTitle());
					params.put("time", item.getTotalTime());
					String rec_time = String.valueOf(item.getTime()).substring(0, 10);
					params.put("rec_time", rec_time);
					HttpManager.post(RecordListActivity.this, 
							"http://www.course-app.example/api/usershare", params,new VolleryListener
							(RecordListActivity.this,true){
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.optInt("code");
								if(code == 1){
									RecordDialog dialog = new RecordDialog(RecordListActivity.this);
									dialog.show();
									dialog.setOnConfirmClickListener(new RecordDialog.OnConfirmClickListener() {
										@Override
										public void onConfirmClicked() {
											Intent intent = new Intent(RecordListActivity.this,WebActivity.class);
											intent.putExtra("url", "http://www.course-app.example");
											startActivity(intent);
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 15000);
				}

			}else{//未上传
				//上传请求
				AsyncHttpClient client = new AsyncHttpClient();
				// The upload uses its own AsyncHttpClient rather than HttpManager, so it sets its
				// own headers, including the stored token.
				client.addHeader("DEVICE","3");
				client.addHeader("PLATFORM","2");
				client.addHeader("BUILDVERSION",Constants.getPackageVersionCode(this));
				client.addHeader("SIGNATURE",Constants.PermitCode);
				client.addHeader("TOKEN", SharedUtils.getToken(this));
				RequestParams params = new RequestParams();
				try {
					// Adding the file throws FileNotFoundException if the recording no longer
					// exists; the catch below shows a toast.
					params.put("file", new File(item.getFilePath()),"application/octet-stream");
					params.put("title", item.getTitle());
					params.put("notes", item.getSubTitle());
					params.put("type", String.valueOf(type));
					// The duration is measured from the audio file by Dao.getAudioSec, not taken
					// from the stored total time.
					params.put("time", Dao.getAudioSec(this, item.getFilePath()));
					String rec_time = String.valueOf(item.getTime()).substring(0, 10);
					params.put("rec_time", rec_time);
					client.post("http://www.course-app.example/api/usershare", params, AsyncHttpWraper.held(new TextHttpResponseHandler() {
						private CustomProgressDialog dialog;
						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog covers the whole request: onStart shows it and
							// onFinish dismisses it.
							dialog = CustomProgressDialog.createDialog(RecordListActivity.this);
							dialog.setContent("格式转化中...");
							dialog.show();
						}
						@Override
						public void onFinish() {
							super.onFinish();
							dialog.dismiss();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							String response = new String(responseBody);
							System.out.println("上传返回:" + response);
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.optInt("code");
								if(1 == code){//上传成功
									JSONObject rObj = obj.optJSONObject("result");
									String id = rObj.optString("id");
									String url = rObj.optString("url");
									// After a successful upload the item carries the server id and
									// URL, so later actions on it take the uploaded branch.
									item.setLinkId(id);
									item.setShareUrl(url);
									item.setUpload(true);
									//删除数据库和硬盘中的记录
									Dao.getInstance(RecordListActivity.this).deleteRecordInfo(item.getFilePath());
									Constants.deleteFile(item.getFilePath());
									// The local copy is dropped and the list is rebuilt from the
									// local rows plus server page 1.
									records.clear();
									currentPage = 1;
									//重新加载数据,展示
									loadData();
									// The item object outlives the reload and is kept as shareItem
									// for the popup or dialog that follows.
									shareItem = item;
									if(type == 1){
										share();
									}else if(type == 2 || type == 3){
										RecordDialog dialog = new RecordDialog(RecordListActivity.this);
										dialog.show();
										dialog.setOnConfirmClickListener(new RecordDialog.OnConfirmClickListener() {
											@Override
											public void onConfirmClicked() {
												Intent intent = new Intent(RecordListActivity.this,WebActivity.class);
												intent.putExtra("url", "http://www.course-app.example");
												startActivity(intent);
											}
										});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
							
						}
					}));
				} catch (FileNotFoundException e) {
					Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replays only when Login returns result code 200 and a pending action exists.
		if(resultCode == 200 && todo_type != -1
				&& todo_section != -1 && todo_position != -1){//登录成功,做之前的操作
			doSomething(todo_type, todo_section, todo_position);
		}
	}
	
}
