/*
 * Lists locally stored play records and lets the user either replay one or select several for
 * deletion. Records are read from the Dao singleton on creation and again after each delete.
 * PlayAdapter renders rows from the shared records list and the checkedCourse selection. The
 * isEdit flag decides whether a row tap toggles selection or opens the audio or video player
 * through play. Visible time is measured from onStart to onStop and written as a log entry on each
 * stop.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.domain.PlayList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayRecord extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Backs the adapter and is replaced wholesale after deletions; the adapter reads the field
	 * afresh on every call, so swapping the reference is enough.
	 */
	private List<PlayList> records = new ArrayList<PlayList>();
	private boolean isEdit;
	private TextView editView;
	private View deleteView;
	private PlayAdapter adapter;
	/**
	 * Rows selected in edit mode, tested with contains, so selection relies on PlayList equality;
	 * it is emptied after each delete.
	 */
	private List<PlayList> checkedCourse = new ArrayList<PlayList>();
	private long enter_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_record);
		findViewById(R.id.play_record_back).setOnClickListener(this);
		deleteView = findViewById(R.id.play_record_delete);
		editView = (TextView) findViewById(R.id.play_record_edit);
		deleteView.setOnClickListener(this);
		editView.setOnClickListener(this);
		records = Dao.getInstance(this).getPlayRecords();
		ListView listView = (ListView) findViewById(R.id.play_record_view);
		listView.setOnItemClickListener(this);
		adapter = new PlayAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_record_back:
			finish();
			break;
		// Toggling only shows or hides the delete button and redraws rows; the current selection
		// is kept.
		case R.id.play_record_edit:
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
		case R.id.play_record_delete:
			// Deletes the selected records, reloads the list so the adapter sees the new set, then
			// empties the selection and redraws.
			Dao.getInstance(this).deletePlayRecord(checkedCourse);
			records = Dao.getInstance(this).getPlayRecords();
			checkedCourse.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayList list = records.get(position);
		if (isEdit) {
			// In edit mode a tap adds the record to the selection, and a second tap on the same
			// row removes it.
			if (checkedCourse.contains(list))
				checkedCourse.remove(list);
			else
				checkedCourse.add(list);
			adapter.notifyDataSetChanged();
		} else {
			// Outside edit mode the course id string is parsed to an int, and people_head is
			// passed as the category that picks audio or video.
			play(Integer.valueOf(list.getCourseId()),list.getPeople_head());
		}
	}

	class PlayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates the layout and caches its child views in a
			// Holder tag, while a recycled row reuses that tag.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(PlayRecord.this).inflate(
						R.layout.play_list_item, null);
				holder.rootView = convertView.findViewById(R.id.play_item_root);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.play_item_title);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.play_item_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.play_item_img);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.play_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			PlayList list = records.get(position);
			holder.titleView.setText(list.getTitle());
			holder.nameView.setText(list.getPeople_name());
			// A people_head of "1" gets the audio icon and any other value the video icon. The
			// icon is 15dp converted to pixels, with explicit bounds because setCompoundDrawables
			// draws using the bounds already set.
			Drawable drawable = getResources().getDrawable(
					list.getPeople_head().equals("1")?R.drawable.icon_audio:R.drawable.icon_video);
			int size = Utils.dip2px(15);
			drawable.setBounds(1, 1, size, size);
			holder.nameView.setCompoundDrawables(drawable, null, null, null);
			ImageLoader.getInstance().displayImage(list.getImg(), holder.image);
			// Every branch sets the checkbox and background explicitly, since a recycled row may
			// still show the previous row's state.
			if (isEdit) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (checkedCourse.contains(list)) {
					holder.checkbox.setChecked(true);
					holder.rootView.setBackgroundColor(Color
							.parseColor("#E9F0FA"));
				} else {
					holder.checkbox.setChecked(false);
					holder.rootView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.checkbox.setVisibility(View.GONE);
				holder.checkbox.setChecked(false);
				holder.rootView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated lookups.
	 */
	static class Holder {
		TextView titleView;
		ImageView image;
		TextView nameView;
		CheckBox checkbox;
		View rootView;
	}

	/**
	 * Opens the video screen with unit_id, unless cate is "1", in which case the intent is rebuilt
	 * for the audio screen with the same extra.
	 */
	private void play(int unitId,String cate) {
		Intent intent = new Intent(this, GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if(cate.equals("1"))
		{
			intent = new Intent(this, GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(this, intent);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Reset on each onStart, so each log entry covers a single visible span.
		enter_time=System.currentTimeMillis();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Records the enter and leave times of this visible span; the remaining arguments are
		// fixed values.
		Log log=new Log(21,enter_time,System.currentTimeMillis(),"","0",0,0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
