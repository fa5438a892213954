/*
 * Vertical scrolling list of search results, built by hand in one inner LinearLayout rather than
 * through an adapter. addCourse and addPeople each inflate one row per item and append it below
 * any existing rows, so callers call clear first to replace the results. Every row carries its own
 * click listener holding its item, which is forwarded to whatever result listener is registered at
 * click time. Course and People reach the listener as SearchResult, an interface with no methods,
 * so receivers must cast to tell them apart.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.music.app.domain.Course;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchListView extends ScrollView {

	private LinearLayout containerView;
	private SearchResultClickListener listener;

	public SearchListView(Context context) {
		super(context);
		init();
	}

	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		containerView = new LinearLayout(getContext());
		containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		containerView.setOrientation(LinearLayout.VERTICAL);
		int padding = Constants.dip2px(getContext(), 5.0F);
		containerView.setPadding(padding, padding, padding, padding);
		addView(containerView);
	}

	@SuppressLint("InflateParams")
	public void addCourse(List<Course> category) {
		for (Course course : category) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.search_item_course, null);
			// Rows stack in the order of the list, after any rows already present.
			containerView.addView(view);

			TextView titleView = (TextView) view
					.findViewById(R.id.search_course_title);
			TextView nameView = (TextView) view
					.findViewById(R.id.search_course_name);
			titleView.setText(course.getTitle());
			nameView.setText(getName(course));

			view.setOnClickListener(new SearchClickListener(course));
		}
	}

	/**
	 * Joins the names of the course's people with single spaces, so two people named A and B give
	 * "A B", and an empty list gives an empty string.
	 */
	private CharSequence getName(Course course) {
		String name = "";
		for (People p : course.getPeopleList()) {
			name = name + p.getName() + " ";
		}
		return name.trim();
	}

	@SuppressLint("InflateParams")
	public void addPeople(List<People> peoples) {
		for (People people : peoples) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.search_item_people, null);
			containerView.addView(view);

			ImageView img = (ImageView) view.findViewById(R.id.search_people_img);
			TextView nameView = (TextView) view
					.findViewById(R.id.search_people_name);

			// The head image loads through the shared ImageLoader instance, so the row may show
			// before the image arrives.
			ImageLoader.getInstance().displayImage(people.getHeadImg(), img);
			nameView.setText(people.getName());

			view.setOnClickListener(new SearchClickListener(people));
		}
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		containerView.removeAllViews();
	}

	/**
	 * 结果点击监听
	 */
	public void setOnSearchResultClickListener(SearchResultClickListener listener) {
		this.listener = listener;
	}

	private class SearchClickListener implements View.OnClickListener {
		private SearchResult searchResult;

		public SearchClickListener(SearchResult searchResult) {
			this.searchResult = searchResult;
		}

		@Override
		public void onClick(View v) {
			// The listener field is read at click time, so rows added before
			// setOnSearchResultClickListener still report to it.
			if (listener != null) {
				listener.onSearchResultClick(searchResult);
			}
		}

	}

	public interface SearchResultClickListener {
		public void onSearchResultClick(SearchResult result);
	}

	public interface SearchResult {

	}
}
