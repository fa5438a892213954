/*
 * Shows a focusable, screen-sized popup with a grid of category titles below an anchor view, and
 * reports which one the user taps. init builds the grid, its adapter and the popup once, from the
 * constructor. show drops the popup below the anchor and records the anchor and back-view screen
 * positions that onTouch uses to decide which touches to consume. Until show runs, those positions
 * are zero. A tap on a cell saves its index, redraws the highlight, dismisses the popup, then
 * notifies the listener.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.music.app.activity.CourseFilter;
import com.music.app.domain.Category;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.List;

public class TopMore implements AdapterView.OnItemClickListener,View.OnTouchListener{
	/**课程列表，分类列表**/
	private List<Category> categoryList = new ArrayList<Category>();
	/**
	 * Index whose cell gets the selected background in getView; starts at the value passed to the
	 * constructor.
	 */
	private int selectedPosition;
	private int screenWidth;
	private int screenHeight;
	private OnSelectedListener onSelectedListener;
	private PopupWindow popupWindow;
	/**
	 * Anchor's on-screen top-left, captured in show and compared with raw touch coordinates in
	 * onTouch.
	 */
	private int top;
	private int left;
	private TopAdapter adapter;
	private Context context;
	/**
	 * Screen x of the back view's right edge; a view at x 0 and 120 px wide gives 120.
	 */
	private int backRight;
	private int anchorHeight;

	public TopMore(Context context, int selectedPosition, List<Category> list) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.categoryList = list;
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		screenWidth = Constants.getScreenWidth(context);
		screenHeight = Constants.getScreenHeight(context);
		View view = LayoutInflater.from(context).inflate(R.layout.top_more, null);
		GridView grid = (GridView) view.findViewById(R.id.top_more_grid);
		grid.setOnItemClickListener(this);
		adapter = new TopAdapter();
		grid.setAdapter(adapter);
		popupWindow = new PopupWindow(context);
		// Filling the whole screen lets the touch interceptor see touches away from the grid too.
		popupWindow.setWidth(screenWidth);
		popupWindow.setHeight(screenHeight);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchInterceptor(this);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);
	}
	
	/**
	 * 显示弹出窗口
	 * @param anchor
	 */
	public void show(View anchor,View backView) {
		if (popupWindow != null) {
			// Positions are read after showing, so they reflect the anchor as laid out on screen.
			popupWindow.showAsDropDown(anchor);
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			left = location[0];
			top = location[1];
			backView.getLocationOnScreen(location);
			backRight = location[0] + backView.getWidth();
			anchorHeight = anchor.getHeight();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		selectedPosition = position;
		// Redraws the cells so only the newly chosen one shows the selected background.
		adapter.notifyDataSetChanged();
		popupWindow.dismiss();
		if(onSelectedListener != null){
			onSelectedListener.onSelected(position);
		}
	}
	
	class TopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint({"ViewHolder","InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call, so convertView is never reused.
			View view = LayoutInflater.from(context).inflate(R.layout.top_more_item, null);
			TextView tv = (TextView) view.findViewById(R.id.top_more_content);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			// Splits the screen width, less 40dp, into three columns with a one-third-height cell:
			// if 40dp is 120 px on a 1080 px screen, cells are 320 by 106.
			int width = (screenWidth - Constants.dip2px(context, 40)) / 3;
			params.width = width;
			params.height = width/3;
			tv.setLayoutParams(params);
			tv.setText(categoryList.get(position).getTitle());
			if(selectedPosition == position){
				tv.setBackgroundResource(R.drawable.top_more_item_selected_bg);
			}else{
				tv.setBackgroundResource(R.drawable.top_more_item_bg);
			}
			return view;
		}
	}
	public interface OnSelectedListener{
		public abstract void onSelected(int position);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch; it starts true and is cleared for touches below and
		// right of the anchor's top-left or inside the popup (y above 0).
		boolean flag = true;
		float x = event.getRawX();
		float y = event.getRawY();
		if (x > left && y > top) {
			flag = false;
		}
		if(event.getY() > 0){
			flag = false;
		}
		// A negative y more than the anchor's height above the popup means the touch is left of
		// the back view's right edge, in the row above the anchor. It closes the popup and
		// finishes a CourseFilter host.
		if(event.getX() < backRight && event.getY() < -anchorHeight){
			flag = false;
			dismiss();
			if(context instanceof CourseFilter){
				CourseFilter activity= (CourseFilter) context;
				activity.finish();
			}
		}
		
		return flag;
	}
	

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	public boolean isShow() {
		// Reports false when no popup exists.
		return popupWindow == null ? false : popupWindow.isShowing();
	}
	
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	public void setOnPopupDismissListener(PopupWindow.OnDismissListener listener){
		if(popupWindow != null){
			popupWindow.setOnDismissListener(listener);
		}
	}
}
