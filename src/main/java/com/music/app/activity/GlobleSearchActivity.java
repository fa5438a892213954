/*
 * Runs a search screen that shows stored search history and server-supplied hot words, sends
 * keyword searches page by page, and lists the results. A search can start from the keyboard's
 * search action, a history entry or a hot word; each path sets the shared keywords field and calls
 * requestRefresh, and load-more calls requestLoadMore. Both paths go through goSearch, which posts
 * an API_SEARCH request built from keywords, page and pagesize. onHttpSuccess either replaces or
 * extends the entity field depending on page, then updateListView rebuilds the adapter. Taps on a
 * result open an audio, video or detail activity chosen from the item's head, cate and type
 * fields.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.domain.Course;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.QRefreshLayout;
import com.music.app.weiget.QRefreshLayout.OnLoadListener;
import com.music.app.weiget.SearchListView;
import com.music.app.weiget.SearchListView.SearchResult;
import com.music.app.weiget.SearchListView.SearchResultClickListener;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseHttpFragmentActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.adapter.SearchAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiSearchEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the cancel and clear buttons, its own text watcher
 * for the edit box and its own editor-action listener for the keyboard search key.
 */
@SuppressLint("InflateParams")
public class GlobleSearchActivity extends BaseHttpFragmentActivity implements OnClickListener, TextWatcher, OnEditorActionListener{
	private LinearLayout historyParentView;
	private LinearLayout historyView;
	private LinearLayout hotView;
	private View condtionView;
	private SearchListView resultView;
	
	/**
	 * In-memory copy of the saved history, newest first; replaced from SharedUtils on every
	 * loadHistory and capped at ten entries by saveHistory.
	 */
	private LinkedList<String> historyList = new LinkedList<String>();
	
	/**
	 * Current search term shared by goSearch, the history and hot-word listeners and
	 * onEditorAction; every search reads it from here rather than from the edit box.
	 */
	private String keywords;
	private EditText editView;
	/**
	 * True once the collapse button has been appended to historyView, so repeated expands do not
	 * add another; loadHistory resets it because it clears that view.
	 */
	private boolean hasLess;
	
	private long enter_time;
	protected boolean isLoadMore;
	protected ListView listView;
	protected TextView noDataView;
	protected QRefreshLayout swipeRefreshLayout;
	private ListView resultListView;
	private TextView no_data_hint; 
	/**
	 * 1-based page number sent with each search; onHttpSuccess also reads it to decide between
	 * replacing and appending results.
	 */
	private int page = 1;
	private int pagesize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search2);
		enter_time = System.currentTimeMillis();
		
		historyParentView = (LinearLayout) findViewById(R.id.search_history_parent);
		historyView = (LinearLayout) findViewById(R.id.search_history);
		hotView = (LinearLayout) findViewById(R.id.search_hot);
		condtionView = findViewById(R.id.search_condition);
		resultView = (SearchListView) findViewById(R.id.search_result);
		no_data_hint = (TextView) findViewById(R.id.no_data_hint);
		// History comes from local storage straight away, while hot words arrive later through
		// HotHandler and are appended to hotView.
		loadHistory();
		loadHot();
		
		findViewById(R.id.search_cancel).setOnClickListener(this);
		editView = (EditText) findViewById(R.id.search_edit);
		editView.addTextChangedListener(this);
		editView.setOnEditorActionListener(this);
		initPullRefreshListView();
	}
	/**
	 * Binds the list and its refresh layout; this has to run before any search reply arrives,
	 * because onHttpSuccess calls setRefreshing on swipeRefreshLayout.
	 */
	protected void initPullRefreshListView() {
		listView = (ListView) findViewById(R.id.listView);
		swipeRefreshLayout = (QRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light, android.R.color.holo_orange_light,android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				requestRefresh();
			}
		});
		
		swipeRefreshLayout.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				isLoadMore = true;
				requestLoadMore();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// item.id and item.cate go through Integer.valueOf below, so both must be numeric
				// strings or the tap throws NumberFormatException.
				ApiSearchEntity.Item item = (ApiSearchEntity.Item) parent.getAdapter().getItem(position);
				// An item with a null or empty head is played directly; one with a head opens a
				// detail screen chosen by its type.
				if(item.head==null||item.head.equals("")){
					play(Integer.valueOf(item.id),Integer.valueOf(item.cate));
				}else{
					// Types "0", "1" and "2" share the same screen, "3" and "4" each have their
					// own, and any other type makes the tap do nothing.
					if("0".equals(item.type)||"1".equals(item.type)||"2".equals(item.type)){
						Intent intent = new Intent(GlobleSearchActivity.this,GongKaiKeMingJiaActivity.class);
						intent.putExtra("unit_id", Integer.valueOf(item.id));
						UiUtils.startActivity(getActivity(), intent);
					}else if("3".equals(item.type)){
						Intent intent = new Intent(GlobleSearchActivity.this,GongKaiKeFengCaiActivity.class);
						intent.putExtra("unit_id", Integer.valueOf(item.id));
						UiUtils.startActivity(getActivity(), intent);
					}else if("4".equals(item.type)){
						Intent intent = new Intent(GlobleSearchActivity.this,GongKaiKeZhuanTiActivity.class);
						intent.putExtra("unit_id", Integer.valueOf(item.id));
						UiUtils.startActivity(GlobleSearchActivity.this, intent);
					}
				}
				
			}
		});
	}
	
	/**
	 * Starts the video activity unless cate is 1, in which case the intent is replaced by the
	 * audio activity and the unit and category are recorded in Home's static fields first.
	 */
	private void play(int unitId,int cate) {
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if(cate==1){
			Home.lastUnitId = unitId;
			Home.lastCate = cate;
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}
	/**
	 * Advances the page before searching, so the request asks for the next pagesize results;
	 * onHttpSuccess then appends them because page is no longer 1.
	 */
	private void requestLoadMore() {
		page++;
		goSearch();
	}
	/**
	 * Resets to the first page, which makes onHttpSuccess replace the stored results instead of
	 * appending to them.
	 */
	private void requestRefresh() {
		page=1;
		goSearch();
	}
	/**
	 * Rebuilds the history block from scratch: at most three entries are visible, followed by an
	 * expand button and a divider, and the rest are hidden.
	 */
	private void loadHistory(){
		historyList = SharedUtils.getSearchHistory(this);
		historyView.removeAllViews();
		// historyView is cleared below, so any collapse button it held is gone and
		// HistoryMoreListener must be allowed to add a new one.
		hasLess=false;
		if(historyList.size() > 0){
			historyParentView.setVisibility(View.VISIBLE);
			for(int i=0; i<historyList.size(); i++){
				String history = historyList.get(i);
				View child = LayoutInflater.from(this).inflate(R.layout.search_history_item, null);
				child.findViewById(R.id.history_delete).setOnClickListener(new DeleteClickListener(history));
				child.findViewById(R.id.history_content).setOnClickListener(new HistoryClickListener(history));
				// The expand button and divider are inserted just before the fourth entry, so they
				// sit at child indexes 3 and 4; with three or fewer entries they are never
				// created.
				if(i==3){
					TextView btnView = new TextView(this);
					btnView.setText("更多搜索历史");
					btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.setMargins(0, Constants.dip2px(this, 10), 0,  Constants.dip2px(this, 10));
					int padding = Constants.dip2px(this, 5);
					btnView.setPadding(padding, padding, padding, padding);
					btnView.setBackgroundColor(Color.parseColor("#E6E6E6"));
					historyView.addView(btnView, params);
					View view = new View(this);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					view.setBackgroundColor(Color.parseColor("#A5A5A5"));
					historyView.addView(view);
					btnView.setOnClickListener(new HistoryMoreListener(view));
				}
				TextView contentView = (TextView) child.findViewById(R.id.history_content);
				contentView.setText(history.trim());
				historyView.addView(child);
				// Counting the button and divider, the fourth entry makes six children, so it and
				// every later entry start hidden. Example: with 7 entries, entries 0 to 2 show and
				// 3 to 6 are hidden.
				if(historyView.getChildCount() > 5){
					child.setVisibility(View.GONE);
				}
			}
		} else {
			historyParentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requests hot words with no parameters; HotHandler appends one clickable row per word to
	 * hotView.
	 */
	private void loadHot(){
		HttpManager.post(this, "http://www.open-lessons.example/api/List", new HashMap<String, String>(), new HotHandler(this, false), 10000);
	}
	/**
	 * Keeps the list newest first with no duplicates and never more than ten entries, saves it,
	 * then redraws the history block.
	 */
	private void saveHistory(String history){
		// Drops the oldest entry when the list is full. Example: ten entries plus a new term gives
		// the new term first and entries one to nine after it.
		if(historyList.size() == 10){
			historyList.removeLast();
		}
		// A repeated term is removed from its old position so addFirst moves it to the front
		// rather than storing it twice.
		if(historyList.contains(history)){
			historyList.remove(history);
		}
		historyList.addFirst(history);
		SharedUtils.saveSearchHistory(this, historyList);
		loadHistory();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_delete:
			editView.setText(null);
			break;
		case R.id.search_cancel:
			finish();
			break;
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Toggles the hint and the clear button on whether the trimmed text is empty; it also runs
	 * when goSearch or the clear button sets the text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(s.toString().trim().length() > 0){
			findViewById(R.id.search_hint).setVisibility(View.GONE);
			findViewById(R.id.search_delete).setVisibility(View.VISIBLE);
			// The clear button's listener is attached here rather than in onCreate, so it is only
			// wired once some text has been typed.
			findViewById(R.id.search_delete).setOnClickListener(this);
		} else {
			findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.search_delete).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writing keywords back into the edit box makes history and hot-word searches show their term,
	 * and it triggers afterTextChanged to update the hint and clear button.
	 */
	private void goSearch(){
		editView.setText(keywords);
		Map<String, String> requestParams = new HashMap<String, String>();
        // Uses the current page field. A new search goes through requestRefresh, which resets it
        // to 1, and requestLoadMore advances it.
        requestParams.put("keywords", keywords);
        requestParams.put("page", page+"");
        requestParams.put("pagesize", pagesize+"");
        requestHttpPost(ProtocolType.API_SEARCH, requestParams, ApiSearchEntity.class);
        
		// Shows progress and hides the keyboard after the request is sent; the reply arrives later
		// in onHttpSuccess.
		setProgressShown(true);
		Utils.hideInputMethod(this);
	}
    /**
     * Stops the refresh spinner on every reply, but only a code of 1 changes the stored results,
     * so a failed page leaves the current list in place.
     */
    @Override
    protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
    	super.onHttpSuccess(urlType, responseObj);
    	swipeRefreshLayout.setRefreshing(false);
    	D.loge(responseObj.toString());
    	ApiSearchEntity entity = (ApiSearchEntity) responseObj;
    	if(entity.code==1){
    		// A later page is merged into the stored course list; page 1, or no earlier entity,
    		// replaces it entirely.
    		if(page!=1&&this.entity!=null){
    			this.entity.result.course.addAll(entity.result.course);
    		}else{
    			this.entity = entity;
    		}
    		updateListView();
    		// A page shorter than pagesize means nothing is left to load. Example: pagesize 20 and
    		// 13 courses returned turns load-more off; exactly 20 keeps it on.
    		pullFromEndEnable(entity.result.course.size()<pagesize?false:true);
    	}
    }
    /**
     * Passes through to QRefreshLayout to switch pull-from-bottom loading on or off.
     */
    protected void pullFromEndEnable(boolean enable) {
		this.swipeRefreshLayout.setLoadMore(enable);
	}
    /**
     * Holds all search results gathered so far for the current keywords.
     */
    ApiSearchEntity entity;
    /**
     * Builds a new SearchAdapter over entity.getList() on each call instead of updating an
     * existing adapter.
     */
    void updateListView(){
		// The no-data hint shows when there is no entity, its list is null or the list is empty.
		no_data_hint.setVisibility(entity==null||entity.getList()==null||entity.getList().size()==0?View.VISIBLE:View.GONE); 
		if(entity!=null){
			// The history and hot-word block is hidden as soon as there are results to show.
			condtionView.setVisibility(View.GONE);
			 SearchAdapter<ApiSearchEntity.Item> adapter = new SearchAdapter<ApiSearchEntity.Item>(getActivity(), entity.getList());
		     listView.setDividerHeight(1);
		     listView.setAdapter(adapter);
		}
		
	}
    /**
     * Parses a raw JSON search reply holding course and lecturer arrays into a SearchListView, and
     * handles taps on those results.
     */
    class SearchHandler extends VolleryListener implements SearchResultClickListener{

		public SearchHandler(Context c, boolean showDialog) {
			super(c, showDialog);
		}
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			System.out.println("搜索结果:"+response);
			try {
				JSONObject obj = new JSONObject(response);
				// A non-1 code, an empty course and lecturer set, a JSON error and a network error
				// all end in the same not-found toast.
				if(obj.optInt("code") == 1){
					JSONObject resultObj = obj.optJSONObject("result");
					JSONArray courseArr = resultObj.optJSONArray("course");
					JSONArray peopleArr = resultObj.optJSONArray("lecturer");
					List<Course> courseList = Constants.parseCourse(courseArr, 0);
					List<People> peopleList = Constants.parsePeople(peopleArr, 0);
					// The result view is only cleared and refilled when at least one course or
					// person came back, so an empty reply leaves earlier results visible.
					if(courseList.size() == 0 && peopleList.size() == 0){
						Toast.makeText(GlobleSearchActivity.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
					}else{
						condtionView.setVisibility(View.GONE);
						resultView.setVisibility(View.VISIBLE);
						resultView.clear();
						resultView.addPeople(peopleList);
						resultView.addCourse(courseList);
						resultView.setOnSearchResultClickListener(this);
					}
				}else{
					Toast.makeText(GlobleSearchActivity.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(GlobleSearchActivity.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(GlobleSearchActivity.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * People open their column through goPeopleColumn; courses go straight to PlayActivity.
		 */
		@Override
		public void onSearchResultClick(SearchResult result) {
			if (result instanceof People) {
				People people = (People) result;
				goPeopleColumn(people);
			} else if (result instanceof Course){
				Course course = (Course) result;
				// Course results open the course player by courseId with defaultIndex 1.
				Intent intent = new Intent(GlobleSearchActivity.this, PlayActivity.class);
				intent.putExtra("courseId", course.getId());
				intent.putExtra("defaultIndex", 1);
				startActivity(intent);
			}
		}
    }
    
    /**
     * Turns the hot-word reply into rows in hotView; a code other than 1, or a missing result or
     * hotwords field, adds nothing, and JSON errors are only logged.
     */
    private class HotHandler extends VolleryListener {

		public HotHandler(Context c, boolean showDialog) {
			super(c, showDialog);
		}
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				if(obj.optInt("code") == 1){
					JSONObject resultObj = obj.optJSONObject("result");
					if(resultObj != null){
						JSONArray hotWords = resultObj.optJSONArray("hotwords");
						if(hotWords != null){
							// Rows are appended, not replaced, so hotView keeps whatever it
							// already held.
							for(int i=0; i<hotWords.length(); i++){
								JSONObject hot = hotWords.optJSONObject(i);
								TextView textView = new TextView(GlobleSearchActivity.this);
								textView.setText(hot.optString("keywords"));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								textView.setPadding(10, 30, 10, 30);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new HotClickListener(hot));
								hotView.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Each row keeps its own hot-word JSON object so the click knows which keyword to search.
		 */
		class HotClickListener implements OnClickListener {
			private JSONObject hot;
			public HotClickListener(JSONObject hot){
				this.hot = hot;
			}
			
			@Override
			public void onClick(View v) {
				Log.e("", hot.toString());
				// Hot-word searches start from page 1 and, unlike keyboard searches, are not added
				// to the history.
				keywords = hot.optString("keywords");
				requestRefresh();
			}
		}
    }
    
    /**
     * Re-runs a stored term from page 1 without calling saveHistory, so the history order stays
     * the same.
     */
    class HistoryClickListener implements OnClickListener {
    	private String history;
    	public HistoryClickListener(String history){
    		this.history = history;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		keywords = history;
    		requestRefresh();
    	}
    }
    
    /**
     * Collapses the history back to the first four children, which are the three visible entries
     * and the expand button; the divider, the remaining entries and the collapse button are
     * hidden.
     */
    class HistoryLessListener implements OnClickListener {
    	@Override
		public void onClick(View v) {
			for(int i=0; i<historyView.getChildCount(); i++){
				View child = historyView.getChildAt(i);
				if(i < 4){
					child.setVisibility(View.VISIBLE);
				} else {
					child.setVisibility(View.GONE);
				}
			}
		}
    }
    
    /**
     * Expands the history by showing every child except the expand button that was clicked and the
     * divider passed in.
     */
    class HistoryMoreListener implements OnClickListener {
    	private View view;
    	public HistoryMoreListener(View view){
    		this.view = view;
    	}
    	
    	@Override
		public void onClick(View v) {
			for(int i=0; i<historyView.getChildCount(); i++){
				View child = historyView.getChildAt(i);
				// The collapse button and its divider are children too, so after the first expand
				// they become visible here again.
				if(child == v || child == this.view){
					child.setVisibility(View.GONE);
				} else {
					child.setVisibility(View.VISIBLE);
				}
			}
			// 添加收起
			if(!hasLess){
				TextView btnView = new TextView(GlobleSearchActivity.this);
				btnView.setText("收起");
				btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.setMargins(0, Constants.dip2px(GlobleSearchActivity.this, 10), 0,  Constants.dip2px(GlobleSearchActivity.this, 10));
				int padding = Constants.dip2px(GlobleSearchActivity.this, 5);
				btnView.setPadding(padding, padding, padding, padding);
				btnView.setBackgroundColor(Color.parseColor("#E6E6E6"));
				historyView.addView(btnView, params);
				View view = new View(GlobleSearchActivity.this);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				view.setBackgroundColor(Color.parseColor("#A5A5A5"));
				historyView.addView(view);
				// The collapse button and divider go at the end of historyView, after all entries,
				// so HistoryLessListener hides them along with the extra entries.
				btnView.setOnClickListener(new HistoryLessListener());
				hasLess = true;
			}
		}
    }
    
    /**
     * Removes one term from stored history and redraws the block, which also resets the expand and
     * collapse state.
     */
    class DeleteClickListener implements OnClickListener {
    	private String history;
    	public DeleteClickListener(String history){
    		this.history = history;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		SharedUtils.deleteHistory(GlobleSearchActivity.this, history);
    		loadHistory();
    	}
    }
    
	/**
	 * Handles the keyboard's search action or an Enter key; any other action returns false so the
	 * default handling runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retun = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// A hardware Enter comes down and then up; only the key down searches.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// The trimmed text becomes the shared keywords, so trailing spaces are neither
			// searched nor saved.
			keywords = editView.getText().toString().trim();
			if (TextUtils.isEmpty(keywords)) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			} else {
				// The term is saved first, which moves it to the top of the history, and then the
				// first page is requested.
				saveHistory(keywords);
				requestRefresh();
			}
			retun = true;
		}
		return retun;
	}
	
	/**
	 * Posts the person's id and type to the famous endpoint; on code 1 the reply's result JSON
	 * goes to PeopleColumn, otherwise the server message or a failure text is toasted.
	 */
	private void goPeopleColumn(final People people) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", people.getId());
		params.put("type", String.valueOf(people.getType()));
		HttpManager.post(this, "http://www.open-lessons.example/api/famous", params, new VolleryListener(this, true) {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.optInt("code") == 1) {
						JSONObject resultObj = obj.optJSONObject("result");
						Intent intent = new Intent(GlobleSearchActivity.this, PeopleColumn.class);
						intent.putExtra("json", resultObj.toString());
						intent.putExtra("title", "返回");
						intent.putExtra("from", people.getType());
						startActivity(intent);
					} else {
						Toast.makeText(GlobleSearchActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GlobleSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(GlobleSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}, 10000);
		// This activity starts right after the post call returns, without waiting for the
		// listener, so PeopleColumn can open later on top of it.
		Intent intent = new Intent(this,GongKaiKeMingJiaActivity.class);
		intent.putExtra("unit_id", people.getId());
		UiUtils.startActivity(this, intent);
	}
	
	/**
	 * Does the same request as the People version from a raw id and type, but opens only
	 * PeopleColumn on success.
	 */
	private void goPeopleColumn(String  id, final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", String.valueOf(type));
		HttpManager.post(this, "http://www.open-lessons.example/api/famous", params, new VolleryListener(this, true) {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.optInt("code") == 1) {
						JSONObject resultObj = obj.optJSONObject("result");
						Intent intent = new Intent(GlobleSearchActivity.this, PeopleColumn.class);
						intent.putExtra("json", resultObj.toString());
						intent.putExtra("title", "返回");
						intent.putExtra("from", type);
						startActivity(intent);
					} else {
						Toast.makeText(GlobleSearchActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GlobleSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(GlobleSearchActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}, 10000);
	}

}
