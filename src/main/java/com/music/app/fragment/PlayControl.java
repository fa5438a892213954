/*
 * Shows the summary pane of the player screen: the author names, the first lesson's subtitle with
 * its alignment, and a cover image sized from the screen width. Data is taken from PlayActivity
 * when the view is first built, or arrives later through showData. onDestroyView logs the visit
 * with the lesson and course details.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.activity.PlayActivity;
import com.music.app.db.Dao;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Lesson;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.List;

public class PlayControl extends Fragment{
	private View rootView;
	private TextView authorView,subtitleView;
	private ImageView img;
	/**
	 * The last detail given. getAlign and the visit log read it, so it must be set before they
	 * run.
	 */
	private CourseDetail detail;
	private long enter_time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set on every view creation, so each visit is timed from its own start.
		enter_time=System.currentTimeMillis();
		if(null==rootView){
			rootView=inflater.inflate(R.layout.fragment_play_control, container, false);
			authorView=(TextView) rootView.findViewById(R.id.control_author);
			subtitleView=(TextView) rootView.findViewById(R.id.control_subtitle);
			img=(ImageView)rootView.findViewById(R.id.control_img);
			LayoutParams params=img.getLayoutParams();
			int screenWidth=Constants.getScreenWidth(getActivity());
			// Width is 17/37 of the screen, and height keeps a 380:214 ratio with integer division
			// at each step: 1080px gives 1080*17/37 = 496px wide and 496*214/380 = 279px high.
			int width=screenWidth*17/37;
			params.width=width;
			params.height=width*214/380;
			img.setLayoutParams(params);
			PlayActivity activity=(PlayActivity)getActivity();
			detail=activity.getCourseDetail();
			// If the activity has no detail yet, nothing is bound here; showData can supply it
			// later.
			if(detail!=null){
				showData(detail);
			}
		}
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@SuppressLint("RtlHardcoded")
	public void showData(CourseDetail detail){
		this.detail=detail;
		if(rootView!=null){
			if(authorView!=null){
				authorView.setText("-"+getAuthor(detail)+"-");
			}
			if(subtitleView!=null){
				// Codes 1, 2 and 3 map to left, center and right. A 0 from an empty lesson list,
				// or any other value, leaves the gravity unchanged.
				int align=getAlign();
				if(align==1){//left
					subtitleView.setGravity(Gravity.LEFT);
				}else if(align==2){//center
					subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
				}else if(align==3){//right
					subtitleView.setGravity(Gravity.RIGHT);
				}
				subtitleView.setText(getSubTitle(detail));
			}
			if(img!=null){
				ImageLoader.getInstance().displayImage(detail.getPic(), img);
			}
		}
	}
	
	
	/**
	 * Reads the stored detail's first lesson and returns 0 when there are no lessons.
	 */
	private int getAlign(){
		int align=0;
		List<Lesson> lessonList=detail.getLessonList();
		if(lessonList.size()>0){
			align=lessonList.get(0).getAlign();
		}
		return align;
	}
	
	
	private String getSubTitle(CourseDetail detail){
		String subtitle="";
		List<Lesson> lessonList=detail.getLessonList();
		if(lessonList.size()>0){
			// Every # becomes a line break, so "a#b" shows on two lines.
			subtitle=lessonList.get(0).getSubtitle().replaceAll("#", "\n");
		}
		return subtitle;
	}
	
	/**
	 * Joins the names with single spaces and trims the trailing one.
	 */
	private String getAuthor(CourseDetail detail){
		String author="";
		List<People> pList=detail.getPeopleList();
		for(People p:pList){
			author+=p.getName()+" ";
		}
		return author.trim();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Writes no log if no detail was ever set. Otherwise it records 7, the visit times, the
		// course's title, id and type, and the first lesson's number, or 0 for an empty list.
		if(detail!=null){
			List<Lesson> lessonList=detail.getLessonList();
			int number=lessonList.size()>0?lessonList.get(0).getNumber():0;
			Log log=new Log(7, enter_time, System.currentTimeMillis(), detail.getTitle(), detail.getId(), number, detail.getType());
			Dao.getInstance(getActivity()).insertOrUpdateLog(getActivity(), log);
		}
	}
	
	
	
}
