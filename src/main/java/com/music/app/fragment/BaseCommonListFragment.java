/*
 * Gives list screens the common list layout and simple no-data hint controls, on top of the
 * request handling and hint lookup in BaseHttpFragment.
 */
package com.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellavex.xueshenggongkaike.R;

/**
 * List screen base. showNoDatasHint and setNoDatasLayoutVisibility use the noDataView that
 * BaseHttpFragment fills in onViewCreated.
 */
public class BaseCommonListFragment extends BaseHttpFragment {
	protected ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview, null);

		return view;
	}

	/**
	 * Sets the hint text and then shows it; this relies on the inflated layout holding a
	 * no_data_hint view.
	 */
	protected void showNoDatasHint(String nodata) {
		noDataView.setText(nodata);
		noDataView.setVisibility(View.VISIBLE);
	}

	protected void setNoDatasLayoutVisibility(int visible) {
		noDataView.setVisibility(visible);
	}

}
