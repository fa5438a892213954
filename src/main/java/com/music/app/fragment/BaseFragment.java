/*
 * Fragment base with an empty selection hook for subclasses.
 */
package com.music.app.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public void onFragmentSelected() {

	}
}
