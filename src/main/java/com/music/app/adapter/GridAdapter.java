/*
 * Feeds a two-column grid of courses, where each cell shows the course image loaded from its URL,
 * the title, and the teachers' names joined by spaces. setDatas replaces the list and addDatas
 * appends to it, and both then notify the grid so it calls getCount and getView again.
 */
package com.music.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.domain.Course;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter{
	private Context context;
	private List<Course> datas = new ArrayList<Course>();
	public GridAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Course getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated and sized once, while a recycled cell reuses the Holder kept in
		// its tag, so the sizing below is not repeated.
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			holder.img=(ImageView) convertView.findViewById(R.id.grid_item_img);
			holder.nameView=(TextView) convertView.findViewById(R.id.grid_item_name);
			holder.authorView=(TextView) convertView.findViewById(R.id.grid_item_author);
			ViewGroup.LayoutParams lp=holder.img.getLayoutParams();
			// Two cells share the screen width less 18dp of spacing; for example, a 1080px screen
			// at density 3 gives (1080-54)/2 = 513px.
			lp.width=(Constants.getScreenWidth(context)-Constants.dip2px(context, 18))/2;
			// Keeps a 380:214 image ratio, so 513*214/380 gives 288 after integer division.
			lp.height=lp.width*214/380;
			holder.img.setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		Course info=datas.get(position);
		ImageLoader.getInstance().displayImage(info.getPic(), holder.img);
		holder.nameView.setText(info.getTitle());
		holder.authorView.setText(getAuthor(info));
		return convertView;
	}
	/**
	 * Joins the names with single spaces and trims the last one, so an empty teacher list gives an
	 * empty string.
	 */
	private String getAuthor(Course info){
		String result="";
		for (People people : info.getPeopleList()) {
			result+=(people.getName()+" ");
		}
		result=result.trim();
		return result;
	}
	public void setDatas(List<Course> datas) {
		// Keeps the caller's list rather than a copy, so later changes to that list show up after
		// the next notify.
		this.datas = datas;
		notifyDataSetChanged();
	}
	public void addDatas(List<Course> datas) {
		for (Course t : datas) {
			this.datas.add(t);
		}
		notifyDataSetChanged();
	}
	static class Holder{
		ImageView img;
		TextView nameView,authorView;
		
	}
	
}
