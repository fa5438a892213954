/*
 * Lists the user's saved courses of one category, the category coming from the "cate" argument.
 * The first page is requested once the activity is created, and each favorites reply rebuilds the
 * adapter. A row tap toggles the row in checkedCourse while in edit mode, or opens the audio or
 * video player otherwise. Between onStart and onStop it is registered with the host, which must be
 * a CollectActivity for the casts to hold.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.music.app.activity.CollectActivity;
import com.music.app.activity.SubscribeActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.CollectAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiCollectEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectFragment extends BaseRefreshListFragment implements
		AdapterView.OnItemClickListener {

	ApiCollectEntity entity;
	CollectAdapter<ApiCollectEntity.CourseItem> adapter;
	String cate = "1"; // 1 -> 音频 2 -> 视频
	/**
	 * Rows picked in edit mode; getCheckedFids joins their fid values.
	 */
	public List<ApiCollectEntity.CourseItem> checkedCourse = new ArrayList<ApiCollectEntity.CourseItem>();

	public String getCheckedFids() {
		// Every fid gets a trailing comma, e.g. fids 3 and 7 give "3,7,"; with nothing checked the
		// result is empty.
		String ids = "";
		for (ApiCollectEntity.CourseItem c : checkedCourse) {
			ids += c.fid + ",";
		}
		return ids;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			cate = bundle.getString("cate");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested once the host activity exists, and progress is shown over
		// the list.
		requestHttpNetwork();
	}

	@Override
	void requestHttpNetwork() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("cate", cate);
		// Always asks for page 1 of 20 rows, so a refresh and the no-network retry both reload
		// from the top.
		requestParams.put("page", "1");
		requestParams.put("pagesize", "20");
		requestHttpPost(Protocol.ProtocolType.API_FAVORITES_NEW_VER, requestParams,
				ApiCollectEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		page = 1;
		requestHttpNetwork();
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		D.loge(responseObj.toString());
		// Replies are told apart by protocol type; a cancel reply with code 1 reloads the list.
		if (Protocol.ProtocolType.API_FAVORITES_NEW_VER.equals(urlType)) {
			entity = (ApiCollectEntity) responseObj;
			if (entity != null && entity.code == 1) {
				updateListView();
				// Load-more is turned off when fewer rows than pagesize (10) arrive, e.g. 7 rows.
				if (entity.result.size() < pagesize) {
					pullFromEndEnable(false);
				}
			}
		} else if (Protocol.ProtocolType.API_SUBSCRIBE_CANCEL.equals(urlType)) {
			BaseEntity entity = (BaseEntity) responseObj;
			if (entity != null && entity.code == 1) {
				requestRefresh();
			}
		}

	}

	void updateListView() {
		if (entity != null) {
			// The adapter is rebuilt on every reply, and the rows checked before it are cleared,
			// so a delete sends only rows checked since.
			checkedCourse.clear();
			adapter = new CollectAdapter<ApiCollectEntity.CourseItem>(
					getActivity(), entity.result);
			adapter.setFragment(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	public void onListItemClicked(ApiYueKeDatasEntity.YueKeRecItem item) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", item.href);
		UiUtils.startActivity(getActivity(), intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ApiCollectEntity.CourseItem play = ((ApiCollectEntity.CourseItem) parent
				.getAdapter().getItem(position));
		// In edit mode a tap toggles the row's checked state and redraws the rows; otherwise it
		// opens the player.
		if (adapter.isEdit) {
			if (checkedCourse.contains(play)) {
				checkedCourse.remove(play);
			} else {
				checkedCourse.add(play);
			}
			adapter.notifyDataSetChanged();
		} else {
			play(Integer.valueOf(play.id), play.cate);
		}
	}

	private void play(int unitId, String cate) {
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		// Starts from the video screen and swaps to the audio screen only for cate "1", with the
		// same unit_id extra.
		if (cate.equals("1")) {
			// 音频课程所在页面
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}

	SubscribeActivity.OnStateChangedListener listener = new SubscribeActivity.OnStateChangedListener() {

		@Override
		public void onDelete() {
			requestRefresh();
		}

		@Override
		public void onStateChanged() {
			// Reads the host's current edit flag and pushes it into the adapter.
			canEdit(((CollectActivity) getActivity()).isEditMode());
		}
	};

	public void canEdit(boolean b) {
		// Before the first reply there is no adapter, so an edit toggle then has no effect.
		if (adapter != null) {
			adapter.isEdit = b;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		// Registered only between onStart and onStop, so a stopped fragment gets no edit or delete
		// events.
		super.onStart();
		((CollectActivity) getActivity()).addStateChangeListener(listener);
	}

	@Override
	public void onStop() {
		super.onStop();
		((CollectActivity) getActivity()).removeStateChangeListener(listener);
	}
}
