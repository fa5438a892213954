/*
 * Shows, for the course detail held by the hosting PlayActivity, the people attached to it and a
 * list of related courses fetched from the server. onCreateView builds the view once, reads the
 * detail from the host and hands it to showData, which posts the relevance request and rebuilds
 * the people row. CourseHandler replaces courseList when a reply arrives and notifies
 * CourseAdapter, which reads that field on every call. Tapping a person posts to the famous
 * endpoint and opens PeopleColumn, and tapping a course opens a new PlayActivity. onDestroyView
 * records a time log, but only if a detail was shown.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.activity.PeopleColumn;
import com.music.app.activity.PlayActivity;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRelevant extends Fragment implements AdapterView.OnItemClickListener{
	private View rootView;
	private TextView typeView;
	private LinearLayout authorView;
	/**
	 * CourseHandler replaces this reference with a new list rather than filling it, and the
	 * adapter and onItemClick read the field each time, so both see the new list.
	 */
	private List<Course> courseList = new ArrayList<Course>();
	private CourseAdapter adapter;
	private CourseDetail detail;
	/**
	 * Reset on every onCreateView, even when rootView is reused, so the logged span starts at the
	 * latest view creation.
	 */
	private long enter_time;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		enter_time = System.currentTimeMillis();
		// rootView outlives onDestroyView, so inflation, adapter setup and the first showData run
		// only once per fragment instance.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_play_relevant, container, false);
			typeView = (TextView) rootView.findViewById(R.id.relevant_type);
			authorView = (LinearLayout) rootView.findViewById(R.id.relevant_author);
			ListView courseView = (ListView) rootView.findViewById(R.id.relevant_course);
			adapter = new CourseAdapter();
			courseView.setAdapter(adapter);
			courseView.setOnItemClickListener(this);
			PlayActivity activity = (PlayActivity) getActivity();
			detail = activity.getCourseDetail();
			// With no detail yet, nothing is requested or shown here; showData does the same work
			// when it is called later with a detail.
			if(detail!=null){
				showData(detail);
			}
		}
		// A reused rootView can still be attached to the previous container, and Android throws
		// when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadReevantCourse(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",detail.getId());
		// Sent without a progress dialog and with a 10000 ms timeout; the reply is handled by
		// CourseHandler.
		HttpManager.post(getActivity(),"http://www.courses.example/api/relevance",params,new CourseHandler(getActivity(), false),10000);
	}
	public void showData(CourseDetail detail){
		// Before onCreateView has inflated the view this call does nothing at all, not even
		// storing the detail, so onDestroyView would then skip its log.
		if(rootView!=null){
			this.detail = detail;
			loadReevantCourse();
			List<People> pList = detail.getPeopleList();
			if(typeView!=null && !pList.isEmpty()){
				// The heading depends only on the first person: type 1 selects the lecturer label,
				// 2 the author label, and any other value, or no person, leaves the text as it was.
				int type = pList.get(0).getType();
				if(type == 1){
					typeView.setText("讲师");
				}else if(type == 2){
					typeView.setText("作者");
				}
			}
			addPeople(pList);
		}
	}
	@SuppressLint("InflateParams") 
	public void addPeople(List<People> peopleList) {
		// Old rows are cleared so that a repeated showData call does not add the same people
		// twice.
		if(authorView!=null){
			authorView.removeAllViews();
		}
		// Each row gets its own listener that holds its person, so a tap knows whose id and type
		// to send.
		for(People people : peopleList){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_item_people, null);
			authorView.addView(view);
			ImageView imgView = (ImageView) view.findViewById(R.id.search_people_img);
			TextView textView = (TextView) view.findViewById(R.id.search_people_name);
			ImageLoader.getInstance().displayImage(people.getHeadImg(), imgView);
			textView.setText(people.getName());
			view.setOnClickListener(new AuthorClickListener(people));
		}
	}
	/**
	 * Joins the names with single spaces and trims the trailing one, e.g. people "A" and "B" give
	 * "A B " and then "A B"; a course with no people gives "".
	 */
	private String getPeopleName(Course course){
		String name = "";
		for(People people : course.getPeopleList()){
			name = name+people.getName()+" ";
		}
		return name.trim();
	}
	class CourseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row stores its views in a Holder tag, and a reused row gets
			// them back from that tag without searching again.
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_item_course, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.search_course_title);
				holder.nameView = (TextView) convertView.findViewById(R.id.search_course_name);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			Course course = courseList.get(position);
			holder.titleView.setText(course.getTitle());
			holder.nameView.setText(getPeopleName(course));
			return convertView;
		}
		
	}
	static class Holder {
		TextView titleView;
		TextView nameView;
	}
	
	class CourseHandler extends VolleryListener{

		public CourseHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				if (1 == code) {
					JSONArray courseArray = jsonObject.optJSONArray("result");
					// Only a reply with code 1 replaces the list; any other code or unparsable
					// JSON leaves the shown courses unchanged.
					courseList = Constants.parseCourse(courseArray,Constants.TYPE_ALL);
					adapter.notifyDataSetChanged();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
	}
	class AuthorClickListener implements View.OnClickListener{
		private People p;
		public AuthorClickListener(People people){
			p = people;
		}
		@Override
		public void onClick(View v) {
			Map<String,String> params = new HashMap<String, String>();
			params.put("id",p.getId());
			params.put("type", String.valueOf(p.getType()));
			// Shows a progress dialog; code 1 opens PeopleColumn with the result object as a
			// string, any other code toasts the server message, and parse or network errors toast
			// a failure.
			HttpManager.post(getActivity(),"http://www.courses.example/api/famous",params,new VolleryListener(getActivity(), true){
	
				@Override
				public void onResponse(String response) {
					super.onResponse(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.optInt("code");
						if(code == 1){
							JSONObject result = jsonObject.optJSONObject("result");
							Intent intent = new Intent(getActivity(), PeopleColumn.class);
							intent.putExtra("json", result.toString());
							// The title passed is the shown course's title, not the person's name.
							intent.putExtra("title", detail.getTitle());
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
	
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				}
				
			},10000);
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes courseList, the same list CourseAdapter draws from.
		Course course = courseList.get(position);
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		intent.putExtra("courseId",course.getId());
		intent.putExtra("defaultIndex",1);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Logs kind 8 from enter_time to now, only when a detail was received.
		if(detail!=null){
			Log mLog = new Log(8,enter_time,System.currentTimeMillis(),"","0",0,0);
			Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), mLog);
		}
	}
}
