/*
 * Shows one page of favourited works, driven by CollectActivity's edit mode in the same way as the
 * course list. loadData posts a favourites request of type 3, and CourseHandler parses the result
 * with TYPE_WORKS, replaces datas and refreshes the adapter. Taps either toggle a row in
 * checkedCourse or open PlayActivity, and onDelete clears the selection's collect flag in the
 * local Dao before reloading.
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

public class CollectWorksFragment extends LazyFragment implements
		CollectActivity.OnStateChangedListener, AdapterView.OnItemClickListener {

	private CollectActivity activity;
	private CollectAdapter adapter;

	/**
	 * Swapped for a new list on each successful reply; the adapter reads this field directly.
	 */
	protected List<Course> datas = new ArrayList<Course>();
	/**
	 * Selection kept across redraws; toggling and highlighting rely on Course equality through
	 * contains.
	 */
	protected List<Course> checkedCourse = new ArrayList<Course>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Pairs with removeStateChangeListener in onDestroy; the cast assumes CollectActivity is
		// the host.
		activity = (CollectActivity) getActivity();
		activity.addStateChangeListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_collect);

		// The adapter does not exist yet at this point, so the response handler must tolerate a
		// null adapter.
		loadData();
		ListView mListView = (ListView) findViewById(R.id.collect_list);
		adapter = new CollectAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	protected void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pagesize", "20");
		// Type 3 picks works, where the course list sends type 1; the page size is fixed at 20.
		params.put("type", "3");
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
		// Builds a comma-separated id list, e.g. ids 5 and 8 give "5,8," trimmed to "5,8"; an
		// empty selection skips the Dao call entirely.
		String ids = "";
		for (Course c : checkedCourse) {
			ids += c.getId() + ",";
		}
		if(ids.length() > 0){
			ids = ids.substring(0, ids.length() - 1);
			Dao.getInstance(getActivity()).updateCollect(ids, 0);
		}
		checkedCourse.clear();
		loadData();
	}

	/**
	 * Uses fids rather than ids and leaves the trailing comma, e.g. "2,6,"; empty selection
	 * returns "". The cast requires each selected item to be a FavoriteCourse.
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
		// Edit mode toggles selection and redraws; normal mode opens PlayActivity for the course
		// with defaultIndex 1.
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
			// Ids follow position, so they are not stable across reloads.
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

			// Every state is set explicitly because rows are recycled and would otherwise keep
			// another item's checkbox and background.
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
				// Success is code 1 only; other codes or a body that is not valid JSON toast a
				// failure and leave datas as it was.
				if (obj.optInt("code") == 1) {
					JSONArray courseArr = obj.optJSONArray("result");
					datas = Constants.parseCourse(courseArr,
							Constants.TYPE_WORKS);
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
