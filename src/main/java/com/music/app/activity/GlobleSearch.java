/*
 * Runs a keyword search screen where typed terms, tapped history entries and hot words either
 * start a search or open a detail screen directly. Before any result, the saved history is built
 * by loadHistory from SharedUtils, and hot words are fetched once in onCreate by loadHot. goSearch
 * posts the keywords and records them through saveHistory, and SearchHandler fills the result list
 * with lecturers and courses. Tapping a lecturer first fetches their profile through
 * goPeopleColumn and only then opens PeopleColumn, while a course opens PlayActivity at once.
 * onStart and onStop bracket each visible stretch and store it as a Log row with code 6.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.SearchListView;
import com.wellavex.xueshenggongkaike.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GlobleSearch extends Activity implements View.OnClickListener,
		TextWatcher, TextView.OnEditorActionListener {

	private EditText editView;
	
	private LinearLayout historyView;
	private LinearLayout hotView;
	private SearchListView resultView;
	
	/**
	 * Most recent search first, at most 10 entries after saveHistory; loadHistory replaces it with
	 * the list read back from SharedUtils.
	 */
	private LinkedList<String> historyList = new LinkedList<String>();
	
	private LinearLayout historyParentView;
	
	/**
	 * The term last submitted from the keyboard in onEditorAction; goSearch works from its own
	 * argument.
	 */
	private String keywords;
	
	/**
	 * Hidden, with the result list shown in its place, once a search returns any lecturer or
	 * course.
	 */
	private View condtionView;
	
	private long enter_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		enter_time = System.currentTimeMillis();
		
		historyParentView = (LinearLayout) findViewById(R.id.search_history_parent);
		historyView = (LinearLayout) findViewById(R.id.search_history);
		hotView = (LinearLayout) findViewById(R.id.search_hot);
		condtionView = findViewById(R.id.search_condition);
		resultView = (SearchListView) findViewById(R.id.search_result);
		
		loadHistory();
		loadHot();
		
		findViewById(R.id.search_cancel).setOnClickListener(this);
		editView = (EditText) findViewById(R.id.search_edit);
		editView.addTextChangedListener(this);
		editView.setOnEditorActionListener(this);
	}

	/**
	 * Rebuilds the history block from scratch: every row is removed and re-inflated, so hasLess
	 * returns to false along with the collapse button it guards.
	 */
	private void loadHistory(){
		historyList = SharedUtils.getSearchHistory(this);
		historyView.removeAllViews();
		hasLess = false;
		// With no saved history the whole history section is hidden.
		if(historyList.size() > 0){
			historyParentView.setVisibility(View.VISIBLE);
			for(int i = 0; i < historyList.size(); i++){
				String history = historyList.get(i);
				View child = LayoutInflater.from(this).inflate(R.layout.search_history_item, null);
				child.findViewById(R.id.history_delete).setOnClickListener(new DeleteClickListener(history));
				child.findViewById(R.id.history_content).setOnClickListener(new HistoryClickListener(history));
				// Before the fourth entry a "more" button and a 1px divider are inserted; with
				// five entries the children are entries 0–2 at positions 0–2, the button at 3, the
				// divider at 4, and entries 3 and 4 at 5 and 6.
				if(i == 3){
					TextView btnView = new TextView(this);
					btnView.setText("更多搜索历史");
					btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.setMargins(0, Constants.dip2px(this, 10), 0,Constants.dip2px(this, 10));
					int padding = Constants.dip2px(this, 5);
					btnView.setPadding(padding, padding, padding, padding);
					btnView.setBackgroundColor(Color.parseColor("#E6E6E6"));
					historyView.addView(btnView,params);
					
					View view = new View(this);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					view.setBackgroundColor(Color.parseColor("#A5A5A5"));
					historyView.addView(view);
					
					// The more listener gets the divider so it can hide it together with the
					// button.
					btnView.setOnClickListener(new HistoryMoreListener(view));
				}
				TextView contentView = (TextView) child.findViewById(R.id.history_content);
				contentView.setText(history.trim());
				historyView.addView(child);
				
				// entries after the "more" button stay hidden until it is pressed
				if(historyView.getChildCount() > 5){
					// Entry 3 becomes child 5, raising the count to 6, so it and every later entry
					// start hidden; with three or fewer entries no button exists and the count
					// never passes 3.
					child.setVisibility(View.GONE);
				}
			}
		}else{
			historyParentView.setVisibility(View.GONE);
		}
	}
	
	private void loadHot(){
		// Hot words come from the same endpoint as searches, posted with no parameters and with
		// false so no progress dialog shows; HotHandler appends rows without clearing, and this
		// runs only from onCreate.
		HttpManager.post(this, "http://www.courses.example/api/List", new HashMap<String, String>(), new HotHandler(this,false),10000);
	}
	
	private void saveHistory(String history){
		// When the list already holds 10, the oldest entry is dropped before the duplicate check;
		// if the term also sat elsewhere in that full list, removing it too leaves 9 entries after
		// it is re-added.
		if(historyList.size() == 10){
			historyList.removeLast();
		}
		if(historyList.contains(history)){
			historyList.remove(history);
		}
		// The term goes to the front, so history reads newest first; it is then persisted and the
		// views are redrawn from storage.
		historyList.addFirst(history);
		SharedUtils.saveSearchHistory(this, historyList);
		loadHistory();
	}
	
	/**
	 * Deletes one entry by its text through SharedUtils and redraws from the stored list.
	 */
	class DeleteClickListener implements View.OnClickListener{

		private String history;
		
		public DeleteClickListener(String history) {
			super();
			this.history = history;
		}

		@Override
		public void onClick(View v) {
			SharedUtils.deleteHistory(GlobleSearch.this, history);
			loadHistory();
		}
		
	}
	
	/**
	 * Reruns a past search; goSearch also moves that term back to the top of the history.
	 */
	class HistoryClickListener implements View.OnClickListener{

		private String history;
		
		public HistoryClickListener(String history) {
			super();
			this.history = history;
		}

		@Override
		public void onClick(View v) {
			goSearch(history);//重新搜索
		}
		
	}
	
	/**
	 * True while a collapse button exists in historyView; set by HistoryMoreListener so repeated
	 * expansions add only one, and reset by loadHistory.
	 */
	private boolean hasLess;
	/**
	 * Expands the history by hiding its own button (v) and the divider passed in and showing every
	 * other child.
	 */
	class HistoryMoreListener implements View.OnClickListener{

		private View view;
		
		public HistoryMoreListener(View view) {
			super();
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			for(int i = 0; i < historyView.getChildCount(); i++ ){
				View child = historyView.getChildAt(i);
				// The collapse button added on the first expansion is also a child, so later
				// expansions show it again through this loop.
				if(child ==  v || child == view){
					child.setVisibility(View.GONE);
				}else{
					child.setVisibility(View.VISIBLE);
				}
			}
			if(!hasLess){
				TextView btnView = new TextView(GlobleSearch.this);
				btnView.setText("收起");
				btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				params.setMargins(0, Constants.dip2px(GlobleSearch.this, 10), 0,Constants.dip2px(GlobleSearch.this, 10));
				int padding = Constants.dip2px(GlobleSearch.this, 5);
				btnView.setPadding(padding, padding, padding, padding);
				btnView.setBackgroundColor(Color.parseColor("#E6E6E6"));
				historyView.addView(btnView,params);
				
				View view = new View(GlobleSearch.this);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				view.setBackgroundColor(Color.parseColor("#A5A5A5"));
				historyView.addView(view);
				
				btnView.setOnClickListener(new HistoryLessListener());
				hasLess = true;
			}
		}
		
	}
	
	/**
	 * Collapses the history: children 0–3 are the first three entries and the more button, so they
	 * show, while everything from the divider at 4 onward, including later entries and this
	 * collapse button, is hidden.
	 */
	class HistoryLessListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			for(int i = 0; i < historyView.getChildCount(); i++ ){
				View child = historyView.getChildAt(i);
				if(i < 4){
					child.setVisibility(View.VISIBLE);
				}else{
					child.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Wired only once the text is non-blank, in afterTextChanged; setText(null) empties the
		// field, which fires afterTextChanged again and brings the hint back.
		case R.id.search_delete:
			editView.setText(null);
			break;
		case R.id.search_cancel:
			finish();
			break;
		default:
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

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the clear button only while the text has a non-whitespace character; this also
		// runs when goSearch writes a term into the field.
		if(s.toString().trim().length() > 0){
			findViewById(R.id.search_hint).setVisibility(View.GONE);
			findViewById(R.id.search_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.search_delete).setOnClickListener(this);
		}else{
			findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.search_delete).setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the term into the field so history and hot-word searches look typed, posts it with a
	 * progress dialog, and saves it to history right away, before and regardless of any response.
	 */
	private void goSearch(String keywords){
		editView.setText(keywords);
		Map<String,String> params = new HashMap<String, String>();
		params.put("keywords", keywords);
		HttpManager.post(this, "http://www.courses.example/api/List", params, new SearchHandler(this,true),10000);	
		saveHistory(keywords);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles both the keyboard's search action and a hardware Enter; returning true consumes
		// the event, false leaves other actions to the default handling.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// A hardware Enter comes down and then up; only the key down searches.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			keywords = editView.getText().toString().trim();
			// Input that is blank after trimming shows a prompt instead of searching.
			if(TextUtils.isEmpty(keywords)){
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}else{
				goSearch(keywords);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Parses search responses and, as the result list's click listener, routes taps to lecturer or
	 * course screens.
	 */
	class SearchHandler extends VolleryListener implements SearchListView.SearchResultClickListener{

		public SearchHandler(Context context, boolean isShowProgressDialog) {
			super(context, isShowProgressDialog);
		}
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			System.out.println("搜索结果:" + response);
			try {
				JSONObject obj = new JSONObject(response);
				// Only code 1 counts as success; any other code, a JSON error or a network error
				// all give the same not-found toast.
				if(obj.optInt("code") == 1){
					JSONObject resultObj = obj.optJSONObject("result");
					
					JSONArray courseArr = resultObj.optJSONArray("course");
					JSONArray peopleArr = resultObj.optJSONArray("lecturer");
					
					List<Course> courseList = Constants.parseCourse(courseArr,0);
					List<People> peopleList = Constants.parsePeople(peopleArr,0);
					
					// Results show only when at least one course or lecturer came back; otherwise
					// the previous list and condition view stay as they were.
					if(courseList.size() == 0 && peopleList.size() == 0){
						Toast.makeText(GlobleSearch.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
					}else{
						condtionView.setVisibility(View.GONE);
						resultView.setVisibility(View.VISIBLE);
						// Clearing first stops results of the previous search from piling up;
						// lecturers are added before courses.
						resultView.clear();
						resultView.addPeople(peopleList);
						resultView.addCourse(courseList);
						resultView.setOnSearchResultClickListener(this);
					}
				}else{
					Toast.makeText(GlobleSearch.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(GlobleSearch.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(GlobleSearch.this, "没找到您所搜索的内容!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSearchResultClick(SearchListView.SearchResult result) {
			// Lecturers need another request before their screen opens; courses open PlayActivity
			// directly with defaultIndex 1.
			if(result instanceof People){
				People people = (People) result;
				goPeopleColumn(people);
			}else if(result instanceof Course){
				Course course = (Course) result;
				Intent intent = new Intent(GlobleSearch.this,PlayActivity.class);
				intent.putExtra("courseId", course.getId());
				intent.putExtra("defaultIndex", 1);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Fetches a lecturer's profile with the person's id and type; on code 1 the whole result
	 * object goes to PeopleColumn as a JSON string, other codes show the server's message, and
	 * parse or network failures show a generic failure toast.
	 */
	private void goPeopleColumn(People people){
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", people.getId());
		params.put("type", String.valueOf(people.getType()));
		HttpManager.post(this, "http://www.courses.example/api/famous", params, new VolleryListener(GlobleSearch.this,true){
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.optInt("code") == 1){
						JSONObject resultObj = obj.optJSONObject("result");
						Intent intent = new Intent(GlobleSearch.this,PeopleColumn.class);
						intent.putExtra("json", resultObj.toString());
						intent.putExtra("title", "返回");
						startActivity(intent);
					}else{
						Toast.makeText(GlobleSearch.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GlobleSearch.this, "请求失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(GlobleSearch.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
			
		},10000);
	}
	
	/**
	 * Turns each entry of result.hotwords into a tappable row in hotView; a non-1 code, a missing
	 * result or hotwords, or a JSON error leaves the list empty without any message.
	 */
	private class HotHandler extends VolleryListener{
		
		public HotHandler(Context context, boolean isShowProgressDialog) {
			super(context, isShowProgressDialog);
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
							for(int i = 0; i < hotWords.length(); i++){
								JSONObject hot = hotWords.optJSONObject(i);
								TextView textView = new TextView(GlobleSearch.this);
								textView.setText(hot.optString("keywords"));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
								textView.setPadding(10, 30, 10, 30);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new HotClickListener(hot));
								hotView.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Keeps the raw hot-word JSON so the click can read its type, id and url.
		 */
		class HotClickListener implements View.OnClickListener{

			private JSONObject hot;
			
			public HotClickListener(JSONObject hot) {
				this.hot = hot;
			}

			@Override
			public void onClick(View v) {
				// Types 1 and 2 open the course player, 3 opens the entry's url in WebActivity, 4
				// opens a lecturer column, and any other value, including a missing type read as
				// 0, does nothing.
				int type = hot.optInt("type");
				if(type == 1 || type == 2){
					Intent intent = new Intent(GlobleSearch.this,PlayActivity.class);
					intent.putExtra("courseId", hot.optString("id"));
					intent.putExtra("defaultIndex", 1);
					startActivity(intent);
				}else if(type == 3){
					Intent intent = new Intent(GlobleSearch.this,WebActivity.class);
					intent.putExtra("url", hot.optString("url"));
					startActivity(intent);
				}else if(type == 4){
					goPeopleColumn(hot.optString("id"),0);
				}
			}
		}
	}
	
	/**
	 * Same request and handling as goPeopleColumn(People) but from a raw id; hot words call it
	 * with type 0.
	 */
	private void goPeopleColumn(String id,int type){
		Map<String,String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", String.valueOf(type));
		HttpManager.post(this, "http://www.courses.example/api/famous", params, new VolleryListener(GlobleSearch.this,true){
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.optInt("code") == 1){
						JSONObject resultObj = obj.optJSONObject("result");
						Intent intent = new Intent(GlobleSearch.this,PeopleColumn.class);
						intent.putExtra("json", resultObj.toString());
						intent.putExtra("title", "返回");
						startActivity(intent);
					}else{
						Toast.makeText(GlobleSearch.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GlobleSearch.this, "请求失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Toast.makeText(GlobleSearch.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
			
		},10000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts timing so each visible stretch is logged separately.
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Code 6 marks this screen in the log; the row spans from the last onStart, or onCreate,
		// up to now.
		Log log = new Log(6, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
	
}
