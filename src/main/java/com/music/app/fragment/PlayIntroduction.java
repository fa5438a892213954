/*
 * Shows the introduction text of the course that PlayActivity holds. It reads the course when its
 * view is first built and takes later courses through showData.
 */
package com.music.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.app.activity.PlayActivity;
import com.music.app.domain.CourseDetail;
import com.wellavex.xueshenggongkaike.R;

/**
 * The course player's introduction page.
 */
public class PlayIntroduction extends Fragment {
	private View rootView;
	private TextView introductionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// As in PlayControl, the view is built once and reused, and detached from any old parent.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_play_introduction, container, false);
			introductionView = (TextView) rootView.findViewById(R.id.introducation);
			CourseDetail detail = ((PlayActivity) getActivity()).getCourseDetail();
			// The activity may not have its course yet; showData fills the text in later.
			if (detail != null) {
				showData(detail);
			}
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void showData(CourseDetail detail) {
		// Before the first onCreateView there is no text view, so a call then is dropped; the view
		// built later reads the course from the activity itself.
		if (introductionView != null) {
			introductionView.setText(detail.getIntroduction());
		}
	}
}
