/*
 * Loads the user's messages with a single request and shows them in the inherited list through
 * MessageAdapter. Tapping a row sends a read request for unread messages and opens the audio or
 * video activity for that item. A long press asks for confirmation and then deletes the message.
 * All three request types come back through one onHttpSuccess, which dispatches on ProtocolType. A
 * successful read or delete triggers requestRefresh, which reloads the whole list.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.music.app.activity.Home;
import com.music.app.weiget.DeleteDialog;
import com.music.app.weiget.DeleteDialog.OnConfirmClickListener;
import com.wellavex.xueshenggongkaike.adapter.MessageAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiMessageEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiMessageEntity.CourseItem;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的消息
 */
public class MessageActivity extends BaseRefreshListActivity implements
		OnItemClickListener, OnItemLongClickListener {

	ApiMessageEntity entity;

	MessageAdapter<ApiMessageEntity.CourseItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleStr("我的消息");
		listView.setDividerHeight(1);
		requestHttpNetwork();
	}
	
	/**
	 * Page size sent to the server; a reply shorter than this disables pulling for more.
	 */
	int pagesize = 200;

	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		// Always asks for page 1, so each load replaces the full list.
		requestParams.put("page", "1");
		requestParams.put("pagesize", pagesize + "");
		requestHttpPost(ProtocolType.API_MESSAGE, requestParams,
				ApiMessageEntity.class);
		setProgressShown(true);
	}

	/**
	 * Marks one message read by its r_id; on success, onHttpSuccess reloads the list.
	 */
	void read(String r_id) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("r_id", r_id);
		requestHttpPost(ProtocolType.API_MESSAGE_READ, requestParams,
				BaseEntity.class);
		setProgressShown(true);
	}

	/**
	 * Deletes one message by r_id; a success code also causes a reload.
	 */
	void del(String r_id) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("r_id", r_id);
		requestHttpPost(ProtocolType.API_MESSAGE_DEL, requestParams,
				BaseEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		page = 1;
		requestHttpNetwork();
	}

	@Override
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);

		D.loge(responseObj.toString());
		if (ProtocolType.API_MESSAGE.equals(urlType)) {
			entity = (ApiMessageEntity) responseObj;
			if (entity != null) {
				// Only code 1 updates the list; any other code leaves the current rows in place.
				if (entity.code == 1) {
					updateListView();
					// E.g. 37 results under a pagesize of 200 means no further page, so loading
					// from the end is turned off.
					if (entity.result.size() < pagesize) {
						pullFromEndEnable(false);
					}
				}
			}
		} else if (ProtocolType.API_MESSAGE_READ.equals(urlType)) {
			BaseEntity baseEntity = (BaseEntity) responseObj;
			if (baseEntity != null) {
				if (baseEntity.code == 1) {
					requestRefresh();
				}
			}
		} else if (ProtocolType.API_MESSAGE_DEL.equals(urlType)) {
			BaseEntity baseEntity = (BaseEntity) responseObj;
			if (baseEntity != null) {
				if (baseEntity.code == 1) {
					requestRefresh();
				}
			}
		}
	}

	void updateListView() {
		if (entity != null) {
			// A new adapter is built on every load, replacing the previous rows.
			adapter = new MessageAdapter<ApiMessageEntity.CourseItem>(
					getActivity(), entity.result);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CourseItem item = (CourseItem) parent.getAdapter().getItem(position);
		// A read request goes out only when read is "0"; playback starts without waiting for its
		// reply.
		if(item.read.equals("0"))
			read(item.r_id);
		// id and cate arrive as strings and are parsed here; a non-numeric value throws
		// NumberFormatException.
		play(Integer.valueOf(item.id), Integer.valueOf(item.cate));
	}
	
	private void play(int unitId, int cate)
	{
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if (cate == 1) {
			// Only the audio path records the unit and cate in Home's static fields before
			// launching.
			Home.lastUnitId = unitId;
			Home.lastCate = cate;
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final CourseItem item = (CourseItem) parent.getAdapter().getItem(position);
		DeleteDialog dialog = new DeleteDialog(this, "是否删除该条消息？");
		dialog.setOnConfirmClickListener(new OnConfirmClickListener() {
			
			@Override
			public void onConfirmClicked() {
				del(item.r_id);
			}
		});
		dialog.show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}
}
