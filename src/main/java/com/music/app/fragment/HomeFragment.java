/*
 * Builds the home screen: a rotating banner of featured items and two horizontal rows of course
 * cards. The data comes from a home request, or from the cache entry with key 1 when the network
 * state check returns 3. Both sources feed parseJson. It fills tops for the banner through
 * parseTop and loadTopPic, then clears and rebuilds the rows through parseCourse, and it saves a
 * code 1 response back to the cache. The root view is inflated once and reused when the view is
 * recreated, and onResume and onPause start and stop the banner's turning. Taps on banner pages
 * and cards open the play, web, column or filter screens, some of them after a further request.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.music.app.activity.CourseFilter;
import com.music.app.activity.Home;
import com.music.app.activity.PeopleColumn;
import com.music.app.activity.PlayActivity;
import com.music.app.activity.WebActivity;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.utils.CheckNetState;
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

@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements OnClickListener {
	/**
	 * Inflated only on the first onCreateView and kept afterwards, so the built rows and banner
	 * survive when the fragment's view is recreated.
	 */
	private View rootView;
	private ConvenientBanner<Course> convenientBanner;
	/**
	 * Rows for type 1 and type 2 items. Each starts with two default images, which parseJson
	 * removes once that row has items to show.
	 */
	private LinearLayout courseParent, worksParent;
	/**
	 * tops backs the banner pages and is rebuilt by each parseTop. courseList collects parsed
	 * items from both arrays and is cleared once per parseJson.
	 */
	private List<Course> tops = new ArrayList<Course>(), courseList = new ArrayList<Course>();
	/**
	 * Banner page interval in milliseconds, passed to every startTurning call.
	 */
	private static int TURNTIME=3000;
	/**
	 * Start time of the current visit, written to the log in onDestroyView.
	 */
	private long enter_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set on every call, even when rootView is reused, so each visit is timed from its own
		// start.
		enter_time = System.currentTimeMillis();
		// Only the first call builds views and loads data; later calls return the existing view
		// without a new request.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			convenientBanner = (ConvenientBanner<Course>) rootView.findViewById(R.id.convenientBanner);
			courseParent = (LinearLayout) rootView.findViewById(R.id.home_course);
			worksParent = (LinearLayout) rootView.findViewById(R.id.home_works);
			rootView.findViewById(R.id.home_course_more).setOnClickListener(this);
			rootView.findViewById(R.id.home_works_more).setOnClickListener(this);

			// Two default images fill the row until data arrives. Each is half of the screen width
			// minus 30dp: on a 1080px screen where dip2px(30) gives 90px, that is (1080 - 90) / 2
			// = 495px, plus a 10dp right margin.
			for (int i = 0; i < 2; i++) {
				ImageView img = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((Constants.getScreenWidth(getActivity()) - Constants.dip2px(getActivity(), 30)) / 2, LayoutParams.MATCH_PARENT);
				img.setScaleType(ScaleType.CENTER_CROP);
				img.setImageResource(R.drawable.home_default);
				params.rightMargin = Constants.dip2px(getActivity(), 10);
				img.setLayoutParams(params);
				courseParent.addView(img);
			}
			// Same default images for the works row.
			for (int i = 0; i < 2; i++) {
				ImageView img = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((Constants.getScreenWidth(getActivity()) - Constants.dip2px(getActivity(), 30)) / 2, LayoutParams.MATCH_PARENT);
				img.setScaleType(ScaleType.CENTER_CROP);
				img.setImageResource(R.drawable.home_default);
				params.rightMargin = Constants.dip2px(getActivity(), 10);
				img.setLayoutParams(params);
				worksParent.addView(img);
			}

			int state = CheckNetState.getNetState(getActivity());
			// no network: show cached home data instead
			if (state == 3) {
				// Key 1 holds the last home response saved by parseJson. When the entry is empty
				// or null, nothing is parsed and the default images stay.
				String json = Dao.getInstance(getActivity()).getCache(1);
				if (!TextUtils.isEmpty(json)) {
					parseJson(json);
				}
				// Shown whether or not cached data was found.
				Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			} else {
				// osType is sent as 4, and HomeHandler passes the response to parseJson.
				Map<String, String> params = new HashMap<String, String>();
				params.put("osType", "4");
				HttpManager.post(getActivity(), "http://www.courses.example/api/Home", params, new HomeHandler(getActivity(), true), 10000);
			}
		}

		// A reused rootView can still be attached to the container from an earlier view. It has to
		// be detached first, because a view with a parent cannot be added to another container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Rebinds the banner to the current tops list, with a new holder per page and the two
	 * indicator drawables. Turning starts only if it is not already running, so a repeated parse
	 * does not restart the timer.
	 */
	private void loadTopPic() {
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, tops).setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused });

		if (!convenientBanner.isTruning()) {
			convenientBanner.startTurning(TURNTIME);
		}
	}

	/**
	 * One banner page: a full-size image with a title strip at the bottom. createView builds the
	 * two views, and UpdateUI binds a Course to them and sets the tap action.
	 */
	public class NetworkImageHolderView implements CBPageAdapter.Holder<Course> {
		private ImageView imageView;
		private TextView titleView;

		@SuppressLint("RtlHardcoded")
		@Override
		public View createView(Context context) {
			RelativeLayout layout = new RelativeLayout(context);
			titleView = new TextView(context);
			titleView.setTextColor(Color.WHITE);
			// Alpha 0x50 on black gives a dim strip, so the white title stays readable over any
			// image.
			titleView.setBackgroundColor(Color.parseColor("#50000000"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			titleView.setGravity(Gravity.LEFT);
			int padding = Constants.dip2px(context, 5);
			titleView.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.scanner_default);
			// The image is added before the title, so the title is drawn above it.
			layout.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.addView(titleView, p);
			return layout;
		}

		@Override
		public void UpdateUI(Context context, int position, final Course course) {
			titleView.setText(course.getTitle());
			ImageLoader.getInstance().displayImage(course.getPic(), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The action depends on type. Types 1 and 2 open the player at defaultIndex 1,
					// type 3 opens the item's url in the web screen, type 4 loads a column through
					// goPeopleColumn with type 0, and type 5 requests the classify list for type_c
					// and lets CourseHandler open the filter. Any other type does nothing.
					int type = course.getType();
					if (1 == type || 2 == type) {
						Intent intent = new Intent(getActivity(), PlayActivity.class);
						intent.putExtra("courseId", course.getId());
						intent.putExtra("defaultIndex", 1);
						startActivity(intent);
					} else if (3 == type) {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("url", course.getUrl());
						startActivity(intent);
					} else if (4 == type) {
						String id = course.getId();
						goPeopleColumn(id, 0);
					} else if (5 == type) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", String.valueOf(course.getType_c()));
						HttpManager.post(getActivity(), "http://www.courses.example/api/classify", params, new CourseHandler(getActivity(), true, course), 10000);
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((Home)getActivity()).showHeaderIcon(true);
		// Turning restarts only when the banner has pages; an empty tops list gives nothing to
		// rotate.
		if (!convenientBanner.isTruning() && tops.size() > 0) {
			convenientBanner.startTurning(TURNTIME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Rotation stops while the fragment is paused and restarts in onResume.
		if (convenientBanner.isTruning()) {
			convenientBanner.stopTurning();
		}
	}

	/**
	 * Inflates one card for a type 1 item into the course row. Cards are (screen width - 10dp) / 2
	 * wide: on a 1080px screen where dip2px(10) gives 30px, each card is 525px.
	 */
	private void createPublic(Course course) {
		View child = LayoutInflater.from(getActivity()).inflate(R.layout.home_course_item, null);
		ImageView img = (ImageView) child.findViewById(R.id.course_item_img);
		int width=(Constants.getScreenWidth(getActivity())-Constants.dip2px(getActivity(), 10))/2;
		LayoutParams params = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		child.setLayoutParams(params);
		TextView titleView = (TextView) child.findViewById(R.id.course_item_title);
		TextView nameView = (TextView) child.findViewById(R.id.course_item_name);
		titleView.setText(course.getTitle());
		nameView.setText(getName(course));
		String url = course.getPic();
		ImageLoader.getInstance().displayImage(url, img);
		courseParent.addView(child);
		child.setOnClickListener(new CourseClickListener(course));
	}

	/**
	 * Joins every person's name with a single space and trims the trailing space, so people A and
	 * B give "A B" and an empty list gives "".
	 */
	private CharSequence getName(Course course) {
		String names = "";
		for (People p : course.getPeopleList()) {
			names += p.getName() + " ";
		}
		return names.trim();
	}

	/**
	 * Same card as createPublic, added to the works row for type 2 items.
	 */
	private void createOpus(Course course) {
		View child = LayoutInflater.from(getActivity()).inflate(R.layout.home_course_item, null);
		ImageView img = (ImageView) child.findViewById(R.id.course_item_img);
		int width=(Constants.getScreenWidth(getActivity())-Constants.dip2px(getActivity(), 10))/2;
		LayoutParams params = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		child.setLayoutParams(params);
		TextView titleView = (TextView) child.findViewById(R.id.course_item_title);
		TextView nameView = (TextView) child.findViewById(R.id.course_item_name);
		titleView.setText(course.getTitle());
		nameView.setText(getName(course));
		String url = course.getPic();
		ImageLoader.getInstance().displayImage(url, img);
		worksParent.addView(child);
		child.setOnClickListener(new CourseClickListener(course));
	}

	/**
	 * Opens the player for the card's course at defaultIndex 1, the same as banner types 1 and 2.
	 */
	class CourseClickListener implements OnClickListener {
		private Course course;

		public CourseClickListener(Course course) {
			this.course = course;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PlayActivity.class);
			intent.putExtra("courseId", course.getId());
			intent.putExtra("defaultIndex", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		Home home = (Home) getActivity();
		switch (v.getId()) {
		case R.id.home_course_more:
			home.setCurrentFragment(1);
			home.setBottomSelected(1);
			break;
		case R.id.home_works_more:
			home.setCurrentFragment(2);
			home.setBottomSelected(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests column data for id and type. With code 1, the result object is passed to
	 * PeopleColumn as JSON text; any other code shows the server's message. A parse error or a
	 * network error shows the generic failure toast.
	 */
	private void goPeopleColumn(String id, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", String.valueOf(type));
		HttpManager.post(getActivity(), "http://www.courses.example/api/famous", params, new VolleryListener(getActivity(), true) {
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.optInt("code");
					if (code == 1) {
						JSONObject resultObj = obj.optJSONObject("result");
						Intent intent = new Intent(getActivity(), PeopleColumn.class);
						intent.putExtra("json", resultObj.toString());
						intent.putExtra("title", "返回");
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		}, 10000);
	}
	
	
	/**
	 * Sends a successful home response to parseJson, which also refreshes the cache. On error only
	 * a toast appears, and the rows keep what they showed before.
	 */
	class HomeHandler extends VolleryListener {
		public HomeHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		public void onResponse(String response) {
			super.onResponse(response);
			parseJson(response);
		}

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			System.out.println("error=" + error);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Keeps the tapped banner course so that, on success, the filter screen receives its type_c as
	 * from and its c_id as selected_id.
	 */
	class CourseHandler extends VolleryListener {
		private Course course;

		public CourseHandler(Context context, boolean showDialog, Course course) {
			super(context, showDialog);
			this.course = course;
		}

		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				// Code 1 opens the filter with the result array as JSON text, code 0 shows the
				// server's message, and any other code shows the generic toast. A JSONException is
				// only printed.
				if (code == 1) {
					JSONArray resultArr = obj.optJSONArray("result");
					Intent intent = new Intent(getActivity(), CourseFilter.class);
					intent.putExtra("json", resultArr.toString());
					intent.putExtra("from", course.getType_c());
					intent.putExtra("selected_id", course.getC_id());
					startActivity(intent);
				} else if (code == 0) {
					String msg = obj.optString("message");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Records a visit from enter_time to now, with 1 as the first argument and empty text, "0"
		// and two zeros in the remaining positions.
		Log log=new Log(1, enter_time, System.currentTimeMillis(),"","0",0,0);
		Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), log);
	}
	
	/**
	 * Cached and network responses both pass through here, and only code 1 changes the screen.
	 * parseTop runs whenever a top array is present. Each row is cleared and rebuilt only if its
	 * array is non-empty and its parent exists, so a missing or empty section keeps the row's
	 * previous content. The raw response is then saved as cache key 1.
	 */
	private void parseJson(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("code");
			if (code == 1) {
				JSONObject resultObj = obj.optJSONObject("result");
				JSONArray topArr = resultObj.optJSONArray("top");
				JSONArray publicArr = resultObj.optJSONArray("public");
				JSONArray opusArr = resultObj.optJSONArray("opus");
				parseTop(topArr);
				// Cleared once before both arrays are parsed, so it ends up holding the items of
				// both in order.
				courseList.clear();
				if (publicArr != null && publicArr.length() > 0&&courseParent!=null) {
					courseParent.removeAllViews();
					parseCourse(publicArr);
				}
				if (opusArr != null && opusArr.length() > 0&&worksParent!=null) {
					worksParent.removeAllViews();
					parseCourse(opusArr);
				}
				Dao.getInstance(getActivity()).saveCache(response, 1);
			} else{
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null array leaves tops and the banner untouched. Otherwise tops is rebuilt and the banner
	 * rebound, even when the array is empty.
	 */
	private void parseTop(JSONArray topArr) {
		if(null!=topArr){
			tops.clear();
			for (int i = 0; i < topArr.length(); i++) {
				JSONObject topObj = topArr.optJSONObject(i);
				String id = topObj.optString("id");
				String title = topObj.optString("title");
				int type = topObj.optInt("type");
				String pic = topObj.optString("pic");
				int is_expense = topObj.optInt("is_expense");
				String url = topObj.optString("url");
				String pic_lesson=topObj.optString("pic_lesson");
				int type_l=topObj.optInt("type_l");
				int c_id=topObj.optInt("c_id");
				JSONArray peopleArr = topObj.optJSONArray("people");
				List<People> peopleList = new ArrayList<People>();
				if (null != peopleArr) {
					for (int j = 0; j < peopleArr.length(); j++) {
						JSONObject peopleObj = peopleArr.optJSONObject(j);
						String peopleId = peopleObj.optString("id");
						String head = peopleObj.optString("head");
						String name = peopleObj.optString("name");
						int peopleType = peopleObj.optInt("type");
						People people = new People(peopleId, name, head, peopleType, 1);
						peopleList.add(people);
					}
				}
				// Banner items carry url, pic_lesson and type_l, and type_c is set separately
				// because the type 5 tap sends it.
				Course course = new Course(id, title, c_id,pic, type, "", is_expense, "", "", url,pic_lesson,type_l,peopleList);
				course.setType_c(topObj.optInt("type_c"));
				tops.add(course);
			}
			loadTopPic();
		}
	}

	/**
	 * Adds every item to courseList, but builds a card only for type 1 (course row) or type 2
	 * (works row). The row is chosen by each item's own type, not by the array it came from, and
	 * items of other types get no view.
	 */
	private void parseCourse(JSONArray courseArr) {
		if (null != courseArr) {
			for (int i = 0; i < courseArr.length(); i++) {
				JSONObject courseObj = courseArr.optJSONObject(i);
				String id = courseObj.optString("id");
				String title = courseObj.optString("title");
				int c_id = courseObj.optInt("c_id");
				String pic = courseObj.optString("pic");
				int type = courseObj.optInt("type");
				String sub_title = courseObj.optString("sub_title");
				int is_expense = courseObj.optInt("is_expense");
				String c_title = courseObj.optString("c_title");
				String type_name = courseObj.optString("type_name");
				JSONArray peopleArr = courseObj.optJSONArray("people");
				List<People> peopleList = new ArrayList<People>();
				if (null != peopleArr) {
					for (int j = 0; j < peopleArr.length(); j++) {
						JSONObject peopleObj = peopleArr.optJSONObject(j);
						String peopleId = peopleObj.optString("id");
						String head = peopleObj.optString("head");
						String name = peopleObj.optString("name");
						int peopleType = peopleObj.optInt("type");
						People people = new People(peopleId, name, head, peopleType, 1);
						peopleList.add(people);
					}
				}
				// Fields that row items do not have are passed as empty strings and -1.
				Course course = new Course(id, title, c_id,pic, type, sub_title, is_expense, c_title, type_name, "","",-1,peopleList);
				courseList.add(course);
				if (type == 1) {
					createPublic(course);
				} else if (type == 2) {
					createOpus(course);
				}
			}
		}
	}

}
