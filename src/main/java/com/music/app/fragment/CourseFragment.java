/*
 * Shows a two-column grid of TYPE_COURSE courses, loaded eight per page from the list API and held
 * in GridAdapter. Online, loadData posts a request whose WorkResponseHandler stores the first page
 * in the Dao cache under key 2. When CheckNetState reports 3, loadData feeds that cached JSON
 * through the same parseJson instead. parseJson appends or replaces grid data depending on
 * isLoadMore and advances currentPage. Two filter buttons fetch category or lecturer lists and
 * open CourseFilter or PeopleFilter, and the time from view creation to destruction is written to
 * the Dao as a log entry.
 */
package com.music.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.activity.CourseFilter;
import com.music.app.activity.Home;
import com.music.app.activity.PeopleFilter;
import com.music.app.activity.PlayActivity;
import com.music.app.adapter.GridAdapter;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.Log;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.gridview.GridView;
import com.music.app.weiget.gridview.PullToRefreshLayout;
import com.wellavex.xueshenggongkaike.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程Fragment
 */
public class CourseFragment extends Fragment implements PullToRefreshLayout.LoadDataListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * 根布局
	 */
	private View rootView;
	/**
	 * 中间课程,分类部分
	 */
	private GridView gridView;

	/**
	 * GridView适配器
	 */
	private GridAdapter adapter;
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
	 * Set on every onCreateView, even when the kept root view is reused, and read in onDestroyView
	 * for the log entry.
	 */
	private long enter_time;

	/**
	 * The root view is inflated and wired only once and kept in rootView. Later calls reuse it, so
	 * the grid keeps its data and loadData runs only on the first creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		enter_time = System.currentTimeMillis();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course, container, false);
			gridView = (GridView) rootView.findViewById(R.id.paging_grid_view);
			rootView.findViewById(R.id.course_filter).setOnClickListener(this);
			rootView.findViewById(R.id.famous_filter).setOnClickListener(this);
			adapter = new GridAdapter(getActivity());
			gridView.getGridView().setAdapter(adapter);
			gridView.getGridView().setNumColumns(2);

			// A fully transparent selector drawable removes the pressed-item highlight.
			gridView.getGridView().setSelector(new ColorDrawable(0));
			gridView.getGridView().setVerticalScrollBarEnabled(false);

			// Spacing and padding are given in dp and converted to pixels, so the gaps scale with
			// screen density.
			gridView.getGridView().setHorizontalSpacing(Constants.dip2px(getActivity(), 8f));
			gridView.getGridView().setVerticalSpacing(Constants.dip2px(getActivity(), 5f));
			gridView.getGridView()
					.setPadding(Constants.dip2px(getActivity(), 5f), Constants.dip2px(getActivity(), 8f),
							Constants.dip2px(getActivity(), 5f), Constants.dip2px(getActivity(), 8f));
			gridView.setLoadDataListener(this);
			gridView.getGridView().setOnItemClickListener(this);
			loadData();
		}
		// A reused rootView may still be attached to an earlier container, and adding a view that
		// already has a parent throws. It is therefore detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * The host activity must be Home; any other activity makes the cast throw ClassCastException.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((Home) getActivity()).showHeaderIcon(true);
	}

	/**
	 * In state 3, nothing is requested and isLoading is untouched; the cached first page is parsed
	 * with the current isLoadMore. Since isLoadMore starts true, the initial call appends the
	 * cache to the adapter. Otherwise, at most one request runs at a time, guarded by isLoading.
	 */
	private void loadData() {
		if (CheckNetState.getNetState(getActivity()) == 3) {// 无网络
			String cacheJson = Dao.getInstance(getActivity()).getCache(2);
			if (!TextUtils.isEmpty(cacheJson)) {// 有数据
				parseJson(cacheJson);
			} else {
				Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!isLoading) {
				isLoading = true;
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", String.valueOf(Constants.TYPE_COURSE));
				HttpManager.post(getActivity(), "http://www.lessons.example/api/List?page=" + currentPage + "&pagesize=8", params,
						new WorkResponseHandler(getActivity(), false), 15000);
			}
		}
	}

	/**
	 * Handles both network and cached replies, and only code 1 changes adapter data. A non-empty
	 * load-more page is appended, while a refresh page replaces the data; both advance
	 * currentPage. Example: after a refresh and one load-more, currentPage is 3 and the grid holds
	 * up to 16 courses.
	 */
	private void parseJson(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("code");
			if (code == 1) {
				JSONObject resultObj = obj.optJSONObject("result");
				JSONArray courseArr = resultObj.optJSONArray("course");
				List<Course> newDatas = Constants.parseCourse(courseArr, Constants.TYPE_COURSE);
				if (isLoadMore) {
					// An empty page leaves currentPage unchanged, so a later load-more asks for
					// the same page again.
					if (newDatas.size() == 0) {
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
						gridView.onLoadComplete(!isLoadMore, false);
					} else {
						adapter.addDatas(newDatas);
						currentPage++;
						gridView.onLoadComplete(!isLoadMore, true);
					}
				} else {
					currentPage++;
					adapter.setDatas(newDatas);
					gridView.onLoadComplete(!isLoadMore, true);
				}
			} else {
				gridView.onLoadComplete(!isLoadMore, true);
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			gridView.onLoadComplete(!isLoadMore, true);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In state 3, onLoadComplete(true, true) is called without a request, so the refresh ends at
	 * once and the data and page stay as they are.
	 */
	@Override
	public void onRefresh() {
		if (CheckNetState.getNetState(getActivity()) == 3) {// 无网络
			Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			gridView.onLoadComplete(true, true);
		} else {
			isLoadMore = false;
			currentPage = 1;
			loadData();
		}
	}

	/**
	 * In state 3, load-more display is switched off with setIsShowLoadMore(false); otherwise it is
	 * switched back on before loading.
	 */
	@Override
	public void onLoadMore() {
		if (CheckNetState.getNetState(getActivity()) == 3) {// 无网络
			Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			gridView.setIsShowLoadMore(false);
		} else {
			gridView.setIsShowLoadMore(true);
			isLoadMore = true;
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Course course = adapter.getItem(position);
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		intent.putExtra("courseId", course.getId());
		startActivity(intent);
	}

	/**
	 * Each button posts TYPE_COURSE to its own endpoint; the reply handler, not this method, opens
	 * the next screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.course_filter:
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", String.valueOf(Constants.TYPE_COURSE));
				HttpManager.post(getActivity(), "http://www.lessons.example/api/classify", params,
						new CourseHandler(getActivity(), true), 10000);
				break;
			case R.id.famous_filter:
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("type", String.valueOf(Constants.TYPE_COURSE));
				HttpManager.post(getActivity(), "http://www.lessons.example/api/lecturer", params2, new PeopleHandler(getActivity(),
						true), 10000);
				break;
		}
	}
	
	/**
	 * Each destruction of the view writes one log entry holding the value 2, enter_time and the
	 * current time.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log mLog = new Log(2,enter_time,System.currentTimeMillis(),"","0",0,0);
		Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), mLog);
	}

	class WorkResponseHandler extends VolleryListener {
		public WorkResponseHandler(Context context, boolean show) {
			super(context, show);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			// 第一页数据缓存下来，供无网络时使用
			if(currentPage==1){
				Dao.getInstance(getActivity()).saveCache(response, 2);
			}
			// parseJson runs after the cache check because it advances currentPage; key 2 matches
			// getCache(2) in loadData.
			parseJson(response);
			isLoading = false;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			isLoading = false;
			// A network error only shows a toast and ends the load; the data and currentPage stay
			// unchanged.
			gridView.onLoadComplete(!isLoadMore, true);
		}
	}

	class CourseHandler extends VolleryListener {

		public CourseHandler(Context context, boolean show) {
			super(context, show);
		}

		/**
		 * Code 1 opens CourseFilter with the result array as a string under "json" and "from" set
		 * to TYPE_COURSE. Code 0 shows the server's message and other codes show a generic
		 * failure, while a JSONException is only printed, with no toast.
		 */
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if (code == 1) {
					JSONArray resultArr = obj.optJSONArray("result");
					Intent intent = new Intent(getActivity(), CourseFilter.class);
					intent.putExtra("json", resultArr.toString());
					intent.putExtra("from", Constants.TYPE_COURSE);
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

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	class PeopleHandler extends VolleryListener {

		public PeopleHandler(Context context, boolean show) {
			super(context, show);
		}

		/**
		 * Handled like CourseHandler, except that the result array goes to PeopleFilter.
		 */
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if (code == 1) {
					JSONArray resultArr = obj.optJSONArray("result");
					Intent intent = new Intent(getActivity(), PeopleFilter.class);
					intent.putExtra("json", resultArr.toString());
					intent.putExtra("from", Constants.TYPE_COURSE);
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

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}
}
