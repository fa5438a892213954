/*
 * Shows the stored play list in a full-width popup of the caller's height, highlighting the row
 * whose course id matches the playing id from SharedUtils. The constructor builds everything: it
 * loads rows from Dao, configures the popup, and registers a receiver for action_play that rereads
 * the playing id and redraws. Dismissal unregisters that receiver. An edit toggle switches between
 * picking a course, which goes to CourseClickListener, and checking rows for the delete view to
 * remove through Dao. show stamps a start time, and dismissal logs code 9 from it.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.domain.PlayList;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListPopup implements AdapterView.OnItemClickListener,
		View.OnClickListener, PopupWindow.OnDismissListener {

	private PopupWindow popupWindow;
	private Context context;
	private int visibleHeight;
	private TextView editView;
	private View deleteView;
	/**
	 * Rows shown by the adapter; after a delete, the whole list is replaced by a fresh Dao query.
	 */
	private List<PlayList> playList = new ArrayList<PlayList>();
	private String playingCourseId = "";
	private PlayAdapter adapter;
	private boolean isEdit;
	/**
	 * Rows checked in edit mode; membership uses the list's contains and remove, so it goes by
	 * PlayList equality.
	 */
	private List<PlayList> checkedCourse = new ArrayList<PlayList>();
	private UIReceiver receiver;
	private CourseClickListener listener;
	private long enter_time;

	public PlayListPopup(Context context, int visibleHeight) {
		this.context = context;
		this.visibleHeight = visibleHeight;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		playingCourseId = SharedUtils.getPlayingCourseId(context);
		playList = Dao.getInstance(context).getPlayList();
		int swidth = Constants.getScreenWidth(context);
		View root = LayoutInflater.from(context).inflate(R.layout.play_list,
				null);
		deleteView = root.findViewById(R.id.play_list_delete);
		editView = (TextView) root.findViewById(R.id.play_list_edit);
		root.findViewById(R.id.play_list_back).setOnClickListener(this);
		deleteView.setOnClickListener(this);
		editView.setOnClickListener(this);

		ListView listView = (ListView) root.findViewById(R.id.play_list_view);
		listView.setOnItemClickListener(this);
		adapter = new PlayAdapter();
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(swidth);
		popupWindow.setHeight(visibleHeight);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.transparent));
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.up_down_anim);
		popupWindow.setContentView(root);
		popupWindow.setOnDismissListener(this);

		receiver = new UIReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_play");
		// Paired with unregisterReceiver in onDismiss.
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayList play = playList.get(position);
		if (isEdit) {
			// In edit mode, a tap flips the row in or out of checkedCourse and redraws, so its
			// checkbox and background follow.
			if (checkedCourse.contains(play)) {
				checkedCourse.remove(play);
			} else {
				checkedCourse.add(play);
			}
			adapter.notifyDataSetChanged();
		} else {
			String courseId = play.getCourseId();
			// With no listener, a tap outside edit mode does nothing. Otherwise the playing id is
			// reread after the listener returns, so the highlight follows whatever id SharedUtils
			// holds then.
			if(listener != null){
				listener.onItemClickListener(courseId);
				playingCourseId = SharedUtils.getPlayingCourseId(context);
				adapter.notifyDataSetChanged();
			}
		}

	}

	public void show(View root) {
		if (popupWindow != null) {
			popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
			// Stamped only when the popup exists; onDismiss logs the span from here to dismissal.
			enter_time = System.currentTimeMillis();
		}
	}

	public void setOnItemClickListener(CourseClickListener listener) {
		this.listener = listener;
	}

	public interface CourseClickListener {
		public void onItemClickListener(String courseId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_list_back:
			popupWindow.dismiss();
			break;
		case R.id.play_list_edit:
			// The label and delete view are set from the old state before the flip: leaving edit
			// mode hides the delete view, and entering shows it.
			if (isEdit) {
				editView.setText("编辑");
				deleteView.setVisibility(View.GONE);
			} else {
				editView.setText("完成");
				deleteView.setVisibility(View.VISIBLE);
			}
			isEdit = !isEdit;
			adapter.notifyDataSetChanged();
			break;
		case R.id.play_list_delete:
			// After deleting, the list is reloaded and checkedCourse is cleared, since the old row
			// objects are no longer in playList; edit mode stays on.
			Dao.getInstance(context).deletePlayList(checkedCourse);
			playList = Dao.getInstance(context).getPlayList();
			adapter.notifyDataSetChanged();
			checkedCourse.clear();
			break;
		}
	}

	class PlayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return playList.size();
		}

		@Override
		public Object getItem(int position) {
			return playList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows keep their old colours, checkbox and background, so every branch below
			// sets all three.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.play_list_item, null);
				holder.rootView = convertView.findViewById(R.id.play_item_root);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.play_item_title);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.play_item_name);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.play_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			PlayList play = playList.get(position);
			holder.titleView.setText(play.getTitle());
			holder.nameView.setText(play.getPeople_name());

			// Calls equals on playingCourseId, so it must never be null.
			if (playingCourseId.equals(play.getCourseId())) {
				holder.titleView.setTextColor(Color.parseColor("#6EA5E2"));
				holder.nameView.setTextColor(Color.parseColor("#6EA5E2"));
			} else {
				holder.titleView.setTextColor(Color.parseColor("#555555"));
				holder.nameView.setTextColor(Color.parseColor("#B2B2B2"));
			}

			// In edit mode, checked rows get a tinted background; outside it, every row is reset
			// to unchecked and transparent.
			if (isEdit) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (checkedCourse.contains(play)) {
					holder.checkbox.setChecked(true);
					holder.rootView.setBackgroundColor(Color
							.parseColor("#E9F0FA"));
				} else {
					holder.checkbox.setChecked(false);
					holder.rootView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.checkbox.setVisibility(View.INVISIBLE);
				holder.checkbox.setChecked(false);
				holder.rootView.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

	}

	/**
	 * Caches the row's views in the convert view's tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	static class Holder {
		View rootView;
		TextView titleView;
		TextView nameView;
		CheckBox checkbox;
	}

	@Override
	public void onDismiss() {
		// Unregisters the receiver registered in init, then logs code 9 from the last show to now.
		context.unregisterReceiver(receiver);
		Log log = new Log(9, enter_time, System.currentTimeMillis(), "", "0",
				0, 0);
		Dao.getInstance(context).insertOrUpdateLog(context, log);
	}

	class UIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the broadcast's context to reread the playing id, then redraws so the
			// highlighted row moves.
			playingCourseId = SharedUtils.getPlayingCourseId(context);
			adapter.notifyDataSetChanged();
		}
	}
}
