/*
 * Stand-in for shizhefei's LazyFragment: a support Fragment whose content is made by
 * onCreateViewLazy only when the fragment is first shown to the user.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends Fragment {
	private FrameLayout layout;
	private LayoutInflater inflater;
	private Bundle savedInstanceState;
	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.savedInstanceState = savedInstanceState;
		layout = new FrameLayout(inflater.getContext());
		if (getUserVisibleHint()) {
			init();
		}
		return layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && layout != null) {
			init();
		}
	}

	private void init() {
		if (!isInit) {
			isInit = true;
			onCreateViewLazy(savedInstanceState);
		}
	}

	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		layout.removeAllViews();
		inflater.inflate(layoutResID, layout, true);
	}

	/**
	 * Before onCreateView, and again after onDestroyView, the layout is null and this throws. The
	 * library's fragment gives null in that case.
	 */
	public View findViewById(int id) {
		return layout.findViewById(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isInit) {
			onDestroyViewLazy();
		}
		isInit = false;
		layout = null;
	}

	protected void onDestroyViewLazy() {
	}
}
