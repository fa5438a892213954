/*
 * Shows a tab with four tappable entries, and each tap opens one activity: SubscribeActivity,
 * MessageActivity, RecordListActivity or XSZXActivity. All but RecordListActivity need the user to
 * be logged in; otherwise a toast is shown. A small dot badge is attached to the kj_xiaoxi view in
 * onCreateView. onResume shows or hides it from a stored NEW_MESSAGE flag, and opening
 * MessageActivity clears that flag. Click binding happens in onViewCreated because it reads
 * getView(), which is only set after onCreateView returns.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.music.app.DataApplication;
import com.music.app.activity.RecordListActivity;
import com.music.app.activity.SubscribeActivity;
import com.music.app.activity.XSZXActivity;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.MessageActivity;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.tools.PreferenceSettings;
import com.wellavex.xueshenggongkaike.tools.Utils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

public class TabFragmentKongJian extends BaseHttpFragment{
	
	/**
	 * Set in onCreate. The click handler reads it to check login, so it is ready before any tap.
	 */
	private DataApplication app;
	private TextView kj_xiaoxi;
	
	/**
	 * Created in onCreateView. onResume reads it without a null check and so depends on the view
	 * already existing.
	 */
	BadgeView badgeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DataApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_kongjian, null);
		kj_xiaoxi = (TextView) view.findViewById(R.id.kj_xiaoxi);
		badgeView = new BadgeView(getActivity());
		// A 5dp by 5dp square, so the badge shows as a dot rather than a number.
		badgeView.setWidth(Utils.dip2px(5));
		badgeView.setHeight(Utils.dip2px(5));
		badgeView.setTargetView(kj_xiaoxi);
		badgeView.setBadgeGravity(Gravity.LEFT | Gravity.TOP);
		// Places the dot 30dp in from the left and 6dp down from the top of kj_xiaoxi.
		badgeView.setBadgeMargin(Utils.dip2px(30), Utils.dip2px(6), 0, 0);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindClickEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The count is reset to 1 on every resume. Visibility alone decides whether the dot
		// appears, and a missing preference counts as false (hidden).
		badgeView.setBadgeCount(1);
		boolean hasNew = PreferenceSettings.getSettingBoolean(getActivity(),
				PreferenceSettings.SettingsField.NEW_MESSAGE, false);
		badgeView.setVisibility(hasNew?View.VISIBLE:View.GONE);
	}

	void bindClickEvent() {
		View.OnClickListener listener = new View.OnClickListener() {

			// Shadows Fragment.startActivity inside the listener and launches through the host
			// activity.
			private void startActivity(Class<?> activityClass) {
				Intent intent = new Intent(getActivity(), activityClass);
				getActivity().startActivity(intent);
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.kj_dingyue:
					if (app.isLogin()) {
						startActivity(SubscribeActivity.class);
					}else{
						WinToast.toast(getActivity(), "未登录");
					}
					break;
				case R.id.kj_xiaoxi:
					if (app.isLogin()) {
						startActivity(MessageActivity.class);
						// The flag is cleared only on the logged-in path, so the dot stays hidden
						// on the next onResume after the message screen closes.
						PreferenceSettings.setSettingBoolean(getActivity(),
								PreferenceSettings.SettingsField.NEW_MESSAGE, false);
					}else{
						WinToast.toast(getActivity(), "未登录");
					}
					break;
				case R.id.kj_zuopin:
					// No login check here, unlike the other three entries.
					startActivity(RecordListActivity.class);
					break;
				case R.id.kj_huiyuanzhuanxiang:
					if (app.isLogin()) {
						startActivity(XSZXActivity.class);
					}else{
						WinToast.toast(getActivity(), "未登录");
					}
					break;
				default:
					break;
				}
			}
		};
		// Not null here because this runs from onViewCreated. Every id below must exist in the
		// inflated layout, or the chained call throws a NullPointerException.
		View view = getView();
		view.findViewById(R.id.kj_dingyue).setOnClickListener(listener);
		view.findViewById(R.id.kj_xiaoxi).setOnClickListener(listener);
		view.findViewById(R.id.kj_zuopin).setOnClickListener(listener);
		view.findViewById(R.id.kj_huiyuanzhuanxiang).setOnClickListener(listener);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseBody) {
		super.onHttpSuccess(protocolType, responseBody);
	}

}
