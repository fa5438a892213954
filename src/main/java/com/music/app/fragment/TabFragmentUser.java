/*
 * Inflates the user tab layout and, once its view exists, registers one shared click listener on
 * seven of its entries.
 */
package com.music.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;

public class TabFragmentUser extends BaseHttpFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_user, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindClickEvent();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	void bindClickEvent() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				default:
					break;
				}
			}
		};
		// Called from onViewCreated, so getView() already returns the inflated layout. Each id
		// below must exist in fragment_tab_user, or setOnClickListener is called on null.
		View view = getView();
		view.findViewById(R.id.user_logs).setOnClickListener(listener);
		view.findViewById(R.id.user_favorite).setOnClickListener(listener);
		view.findViewById(R.id.user_cache).setOnClickListener(listener);
		view.findViewById(R.id.user_hints).setOnClickListener(listener);
		view.findViewById(R.id.user_copyright).setOnClickListener(listener);
		view.findViewById(R.id.user_settings).setOnClickListener(listener);
		view.findViewById(R.id.user_contact).setOnClickListener(listener);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseBody) {
		super.onHttpSuccess(protocolType, responseBody);
	}
}
