/*
 * Shows a paged list of courses for one Category, loading eight per page from the list API by
 * category id and type. The Category comes from the fragment arguments under "category". The
 * pull-to-refresh and load-more callbacks set isLoadMore and currentPage, then call
 * loadCourseByCategory. Its CourseHandler parses the reply, replaces or extends courseList, and
 * tells the list view the load has finished. CourseListAdapter reads courseList directly, so every
 * change to it must be followed by notifyDataSetChanged, and tapping a row opens PlayActivity for
 * that course.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.activity.PlayActivity;
import com.music.app.domain.Category;
import com.music.app.domain.Course;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.gridview.ListView;
import com.music.app.weiget.gridview.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程Fragment 显示课程列表
 */
@SuppressLint("InflateParams")
public class CourseFilterFragment extends LazyFragment implements PullToRefreshLayout.LoadDataListener,
		AdapterView.OnItemClickListener {

	public static final String INTENT_INT_INDEX = "intent_int_index";

	/**
	 * ListView
	 */
	private ListView listView;
	/**
	 * CourseAdapter
	 */
	private CourseListAdapter adapter;
	/**
	 * 装载课程的列表
	 */
	private List<Course> courseList = new ArrayList<Course>();
	/**
	 * 是否正在加载
	 */
	private boolean isLoading;
	/**
	 * 是否是加载更多？
	 */
	private boolean isLoadMore = true;
	/**
	 * 当前页数
	 */
	private int currentPage = 1;

	/**
	 * Measured once in onCreateViewLazy and used by getView to size every row image.
	 */
	private int screenWidth;

	/**
	 * Read from the arguments; its id and type form the request body, and its type is also passed
	 * to parseCourse.
	 */
	private Category category;

	public CourseFilterFragment() {
	}

	/**
	 * The arguments must hold a Serializable Category under "category", because
	 * loadCourseByCategory dereferences it. The adapter and listeners are wired before the first
	 * request so that its reply fills a list that is already set up.
	 */
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_course_list);
		screenWidth = Constants.getScreenWidth(getActivity());
		category = (Category) getArguments().getSerializable("category");
		listView = (ListView) findViewById(R.id.paging_list_view);
		adapter = new CourseListAdapter();
		listView.getListView().setAdapter(adapter);
		listView.setLoadDataListener(this);
		listView.getListView().setOnItemClickListener(this);
		// isLoadMore starts true, so this first load takes the append branch, and an empty first
		// page shows the no-more-data toast.
		loadCourseByCategory();
	}

	@Override
	public void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	/**
	 * Only one request runs at a time: while isLoading is set, calls are dropped rather than
	 * queued. The flag is cleared only in CourseHandler's callbacks, and the page sent is
	 * currentPage, which each successful reply advances.
	 */
	public void loadCourseByCategory() {
		if (!isLoading) {
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("c_id", category.getId());
			params.put("type", String.valueOf(category.getType()));
			HttpManager.post(getActivity(), "http://www.lessons.example/api/List?page="
					+ currentPage + "&pagesize=8", params, new CourseHandler(
					getActivity(), false), 10000);
		}
	}

	/**
	 * Resetting currentPage to 1 makes the reply replace courseList; after success currentPage
	 * becomes 2, so the next load-more asks for page 2.
	 */
	@Override
	public void onRefresh() {
		isLoadMore = false;
		currentPage = 1;
		loadCourseByCategory();
	}

	/**
	 * currentPage is left alone because every non-empty reply already advanced it to the next
	 * unloaded page.
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
		loadCourseByCategory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes courseList directly, the same list getItem reads.
		Course course = courseList.get(position);
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		intent.putExtra("courseId", course.getId());
		intent.putExtra("defaultIndex", 1);
		startActivity(intent);
	}

	class CourseHandler extends VolleryListener {

		public CourseHandler(Context context, boolean show) {
			super(context, show);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			System.out.println(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				// Only code 1 changes data; any other code ends the load with a failure toast and
				// leaves courseList and currentPage unchanged.
				if (code == 1) {
					JSONObject resultObj = obj.optJSONObject("result");
					JSONArray courseArr = resultObj.optJSONArray("course");
					List<Course> newDatas = Constants.parseCourse(courseArr,
							category.getType());
					// An empty load-more page leaves currentPage unchanged and passes false as the
					// second flag. A non-empty page is appended and advances the page: after pages
					// 1 and 2 (16 items) currentPage is 3, and a page of 5 gives 21 items and
					// currentPage 4.
					if (isLoadMore) {
						if (newDatas.size() == 0) {
							Toast.makeText(getActivity(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
							listView.onLoadComplete(!isLoadMore, false);
						} else {
							for (Course course : newDatas) {
								courseList.add(course);
							}
							currentPage++;
							listView.onLoadComplete(!isLoadMore, true);
						}
					} else {
						currentPage++;
						// The reference is replaced rather than cleared; this works because the
						// adapter reads the courseList field on every call.
						courseList = newDatas;
						listView.onLoadComplete(!isLoadMore, true);
					}
					adapter.notifyDataSetChanged();
				} else {
					listView.onLoadComplete(!isLoadMore, true);
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listView.onLoadComplete(false, true);
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
			// Reset after both success and parse failure so that the next refresh or load-more can
			// send a request.
			isLoading = false;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			isLoading = false;
			listView.onLoadComplete(false, false);
		}
	}

	class CourseListAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.list_item_img);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.list_item_name);
				holder.authorView = (TextView) convertView
						.findViewById(R.id.list_item_author);
				holder.introView = (TextView) convertView
						.findViewById(R.id.list_item_intro);
				// 图片宽为屏幕的三分之一，按 380:214 的比例计算高度
				ViewGroup.LayoutParams params = holder.img.getLayoutParams();
				params.width = screenWidth / 3;
				// Example: a screenWidth of 1080 gives width 360 and height 360 * 214 / 380 = 202
				// after integer division.
				params.height = params.width * 214 / 380;
				holder.img.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the Holder stored as the tag, so view lookups and image
				// sizing happen once per inflated row.
				holder = (Holder) convertView.getTag();
			}
			Course course = courseList.get(position);
			ImageLoader.getInstance().displayImage(course.getPic(), holder.img);
			holder.nameView.setText(course.getTitle());
			// Only the first entry of the course's people list is shown as the author.
			holder.authorView.setText(course.getPeopleList().get(0).getName());
			holder.introView.setText(course.getSub_title());
			return convertView;
		}
	}

	static class Holder {
		TextView authorView, nameView, introView;
		ImageView img;
	}
}
