/*
 * Shows a two-column, paged grid of works courses with pull to refresh, load more and two filter
 * buttons. loadData either posts a request for page currentPage with eight items per page, guarded
 * by isLoading, or, when CheckNetState reports state 3, parses the cached first-page reply
 * instead. WorkResponseHandler caches page 1 and passes each reply to parseJson, which appends or
 * replaces the grid data according to isLoadMore, advances currentPage on success and tells the
 * grid the load has ended. onRefresh and onLoadMore set isLoadMore and currentPage before calling
 * loadData. The filter buttons post to the classify or lecturer endpoint and open CourseFilter or
 * PeopleFilter with the returned array.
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

public class WorksFragment extends Fragment implements PullToRefreshLayout.LoadDataListener,AdapterView.OnItemClickListener,View.OnClickListener{
	private View rootView;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Starts true, so the first load appends to the empty adapter. parseJson uses it to choose
	 * between append and replace and passes its negation to onLoadComplete.
	 */
	private boolean isLoadMore = true;
	/**
	 * The next page to request; it moves forward only after parseJson accepts a code-1 page.
	 */
	private int currentPage = 1;
	/**
	 * Set only around network requests; the cache path never touches it.
	 */
	private boolean isLoading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void loadData(){
		// Because onRefresh and onLoadMore stop on state 3, only the first onCreateView load
		// reaches this cache branch. The cached text goes through parseJson, so currentPage
		// advances as if it had been fetched.
		if(CheckNetState.getNetState(getActivity())==3){
			String result = Dao.getInstance(getActivity()).getCache(3);
			if(!TextUtils.isEmpty(result)){
				parseJson(result);
			}else{
				Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			}
		}else{
			// A call made while a request is running is dropped without a new request.
			if(!isLoading){
				isLoading = true;
				Map<String,String> params = new HashMap<String, String>();
				params.put("type", String.valueOf(Constants.TYPE_WORKS));
				// With currentPage 3 the URL asks for page=3&pagesize=8; the reply goes to
				// WorkResponseHandler with a 15000 ms timeout.
				HttpManager.post(getActivity(),"http://www.courses.example/api/List?page="+currentPage+"&pagesize=8",params,new WorkResponseHandler(getActivity(), false),15000);
			}
		
		}
	}
	private long enter_time;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		enter_time = System.currentTimeMillis();
		// The first load is started only here, so a recreated view shows the data already in the
		// adapter without asking again.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_works, container, false);
			gridView = (GridView) rootView.findViewById(R.id.paging_grid_view);
			rootView.findViewById(R.id.works_filter).setOnClickListener(this);
			rootView.findViewById(R.id.author_filter).setOnClickListener(this);
			adapter = new GridAdapter(getActivity());
			gridView.getGridView().setAdapter(adapter);
			gridView.getGridView().setNumColumns(2);
			gridView.getGridView().setSelector(new ColorDrawable(0));
			gridView.getGridView().setVerticalScrollBarEnabled(false);
			// Spacing and padding are given in dp and converted to pixels for this screen.
			gridView.getGridView().setHorizontalSpacing(Constants.dip2px(getActivity(), 8));
			gridView.getGridView().setVerticalSpacing(Constants.dip2px(getActivity(), 5));
			gridView.getGridView().setPadding(Constants.dip2px(getActivity(), 5), Constants.dip2px(getActivity(), 8), Constants.dip2px(getActivity(), 5), Constants.dip2px(getActivity(), 8));
			gridView.setLoadDataListener(this);
			gridView.getGridView().setOnItemClickListener(this);
			loadData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is Home.
		Home home = (Home) getActivity();
		home.showHeaderIcon(true);
	}
	
	class WorkResponseHandler extends VolleryListener{

		public WorkResponseHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			// Only the first page is cached, under the same key 3 that loadData reads back.
			if(currentPage == 1){
				Dao.getInstance(getActivity()).saveCache(response,3);
			}
			parseJson(response);
			// Cleared after parsing, so the reply is fully applied before another request can
			// start.
			isLoading = false;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			isLoading = false;
			// The grid's pending indicator is ended here too, with the same refresh flag parseJson
			// would pass.
			gridView.onLoadComplete(!isLoadMore, true);
		}
		
	}
	private void parseJson(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.optInt("code");
			if(code == 1){
				JSONObject result = jsonObject.optJSONObject("result");
				JSONArray courseArray = result.optJSONArray("course");
				List<Course> newDatas = Constants.parseCourse(courseArray,Constants.TYPE_WORKS);
				// Load more with an empty page keeps currentPage and passes false as the second
				// argument; a refresh replaces the data even with an empty page.
				if(isLoadMore){
					if(newDatas.size()==0){
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
						gridView.onLoadComplete(!isLoadMore, false);
					}else{
						adapter.addDatas(newDatas);
						currentPage++;
						gridView.onLoadComplete(!isLoadMore, true);
					}
				}else{
					// After onRefresh set currentPage to 1, a good reply leaves it at 2, so the
					// next load more asks for page 2.
					currentPage++;
					adapter.setDatas(newDatas);
					gridView.onLoadComplete(!isLoadMore, true);
				}
			}else{
				// A code other than 1 or a parse error leaves page and data unchanged but still
				// ends the grid's pending load.
				gridView.onLoadComplete(!isLoadMore, true);
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			gridView.onLoadComplete(!isLoadMore, true);
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onRefresh() {
		if(CheckNetState.getNetState(getActivity())==3){
			Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			gridView.onLoadComplete(true, true);
		}else if(isLoading){
			// A load of more is running and its reply reads these fields: this refresh only ends.
			gridView.onLoadComplete(true, true);
		}else{
			// Both fields are set before loadData, because the URL reads currentPage and parseJson
			// reads isLoadMore.
			isLoadMore = false;
			currentPage = 1;
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
		if(CheckNetState.getNetState(getActivity())==3){
			Toast.makeText(getActivity(), "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			// Offline, the load-more indicator is hidden and nothing is requested.
			gridView.setIsShowLoadMore(false);
		}else{
			gridView.setIsShowLoadMore(true);
			isLoadMore = true;
			loadData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes the adapter's own data, not a list held by this fragment.
		Course course = adapter.getItem(position);
		Intent intent = new Intent(getActivity(), PlayActivity.class);
		intent.putExtra("courseId", course.getId());
		startActivity(intent);
	}
	
	/**
	 * Handles the works-filter reply: code 1 opens CourseFilter with the result array as a string
	 * and TYPE_WORKS as its source, code 0 toasts the server message, other codes and network
	 * errors toast a failure, and bad JSON is only printed.
	 */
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
				if (code == 1) {
					JSONArray jsonArray = jsonObject.optJSONArray("result");
					Intent intent = new Intent(getActivity(), CourseFilter.class);
					intent.putExtra("json",jsonArray.toString());
					intent.putExtra("from", Constants.TYPE_WORKS);
					startActivity(intent);
				} else if(code ==0){
					String message = jsonObject.optString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}else{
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
	
	/**
	 * Same handling as CourseHandler, but it opens PeopleFilter for the author-filter reply.
	 */
	class PeopleHandler extends VolleryListener{

		public PeopleHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.optInt("code");
				if (code == 1) {
					JSONArray jsonArray = jsonObject.optJSONArray("result");
					Intent intent = new Intent(getActivity(), PeopleFilter.class);
					intent.putExtra("json",jsonArray.toString());
					intent.putExtra("from", Constants.TYPE_WORKS);
					startActivity(intent);
				} else if(code ==0){
					String message = jsonObject.optString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}else{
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.works_filter:
			Map<String,String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(Constants.TYPE_WORKS));
			// Both filter requests show a progress dialog and use a 10000 ms timeout.
			HttpManager.post(getActivity(),"http://www.courses.example/api/classify",params,new CourseHandler(getActivity(),true),10000);
			break;
		case R.id.author_filter:
			Map<String,String> peopleParams = new HashMap<String, String>();
			peopleParams.put("type", String.valueOf(Constants.TYPE_WORKS));
			HttpManager.post(getActivity(),"http://www.courses.example/api/lecturer",peopleParams,new PeopleHandler(getActivity(),true),10000);
			break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every view destruction logs kind 3 from enter_time to now, whether or not data was
		// loaded.
		Log mLog = new Log(3,enter_time,System.currentTimeMillis(),"","0",0,0);
		Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), mLog);
	}
}
