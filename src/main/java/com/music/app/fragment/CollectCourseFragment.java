/*
 * Shows one page of favourited courses in a list that the host CollectActivity can switch into an
 * edit mode for picking rows. The fragment registers with the activity as a state listener, and
 * the activity's edit flag controls both how taps are handled and how rows are drawn. loadData
 * posts a favourites request of type 1, and CourseHandler replaces datas with the parsed courses
 * before refreshing the adapter. checkedCourse holds the current selection, which onDelete and
 * getCheckedFids read.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.music.app.activity.CollectActivity;
import com.music.app.activity.PlayActivity;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.FavoriteCourse;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.wellavex.xueshenggongkaike.R;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectCourseFragment extends LazyFragment implements
		CollectActivity.OnStateChangedListener, AdapterView.OnItemClickListener {

	private CollectActivity activity;
	private CollectAdapter adapter;

	/**
	 * Replaced wholesale on each successful response rather than appended to, so the adapter
	 * always reads the newest list through this field.
	 */
	protected List<Course> datas = new ArrayList<Course>();
	/**
	 * Selection made in edit mode; toggling and highlighting test membership with contains, so
	 * they depend on Course equality.
	 */
	protected List<Course> checkedCourse = new ArrayList<Course>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast requires the fragment to live inside CollectActivity; registering here pairs
		// with the removal in onDestroy so the activity stops calling back a destroyed fragment.
		activity = (CollectActivity) getActivity();
		activity.addStateChangeListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_collect);

		// The request starts before the adapter is assigned, which is why CourseHandler checks
		// adapter for null.
		loadData();
		ListView mListView = (ListView) findViewById(R.id.collect_list);
		adapter = new CollectAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Always asks for the first page of 20 items; each successful reply overwrites datas.
	 */
	protected void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pagesize", "20");
		params.put("type", "1");
		HttpManager.post(getActivity(), "http://www.app-backend.example/api/favorites", params,
				new CourseHandler(getActivity(), true), 15000);
	}

	@Override
	public void onDestroy() {
		activity.removeStateChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onStateChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDelete() {
		// Joins selected course ids with commas, e.g. ids 12 and 7 give "12,7," and then "12,7"
		// once the last comma is cut; with nothing selected the Dao is not called.
		String ids = "";
		for (Course c : checkedCourse) {
			ids += c.getId() + ",";
		}
		if(ids.length() > 0){
			ids = ids.substring(0, ids.length() - 1);
			Dao.getInstance(getActivity()).updateCollect(ids, 0);
		}
		// Clearing before the reload means the refreshed list starts with nothing selected.
		checkedCourse.clear();
		loadData();
	}

	/**
	 * Unlike onDelete this joins each item's fid and keeps the trailing comma, e.g. fids 3 and 5
	 * give "3,5,"; an empty selection gives "". Every selected item must be a FavoriteCourse or
	 * the cast throws.
	 */
	public String getCheckedFids(){
		String ids = "";
		for (Course c : checkedCourse) {
			FavoriteCourse fc = (FavoriteCourse) c;
			ids += fc.getFid() + ",";
		}
		return ids;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Course course = datas.get(position);
		// In edit mode a tap toggles the row's selection and redraws; otherwise it opens
		// PlayActivity for that course with defaultIndex 1.
		if (activity.isEditMode()) {
			if (checkedCourse.contains(course)) {
				checkedCourse.remove(course);
			} else {
				checkedCourse.add(course);
			}
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(), PlayActivity.class);
			intent.putExtra("courseId", course.getId());
			intent.putExtra("defaultIndex", 1);
			startActivity(intent);
		}
	}

	class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift whenever datas is replaced.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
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
			Course course = datas.get(position);
			holder.titleView.setText(course.getTitle());
			holder.nameView.setText(course.getPeopleName());

			// Each branch sets visibility, checked state and background, because a recycled row
			// still shows whatever the previous item left on it.
			if (activity.isEditMode()) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (checkedCourse.contains(course)) {
					holder.checkbox.setChecked(true);
					holder.rootView
							.setBackgroundColor(Color.parseColor("#E9F0FA"));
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

	static class Holder {
		View rootView;
		TextView titleView;
		TextView nameView;
		CheckBox checkbox;
	}

	class CourseHandler extends VolleryListener {

		public CourseHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				// Only code 1 counts as success; any other code, or a body that is not valid JSON,
				// shows a failure toast and leaves datas unchanged.
				if (obj.optInt("code") == 1) {
					JSONArray courseArr = obj.optJSONArray("result");
					datas = Constants.parseCourse(courseArr,
							Constants.TYPE_COURSE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
