/*
 * Shows the user's category shortcuts in a draggable grid, opens the matching screen when one is
 * tapped, and uploads the new order after the user rearranges them. onCreate wires up the grid and
 * requests the icon list through BaseHttpFragmentActivity. onHttpSuccess builds a DynamicAdapter
 * from that reply and later reports the result of an order upload. A long press enters edit mode
 * and shows the exit button, and leaving edit mode by back or by that button calls uploadOrder,
 * which sends the adapter's current sequence of ids.
 */
package com.music.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.music.app.weiget.dynamicgrid.DynamicGridView;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseHttpFragmentActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.DynamicAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiIconEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.util.HashMap;
import java.util.Map;

public class ShortCutActivity extends BaseHttpFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	protected static final String TAG = "";
	private DynamicGridView gridView;
	private TextView exitBtn;
	private DynamicAdapter adapter;
	private ApiIconEntity iconEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shortcut);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.titleTv)).setText("分类");
		exitBtn = (TextView) findViewById(R.id.exitBtn);
		exitBtn.setOnClickListener(this);
		gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);

		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
				Log.d(TAG, "drag started at position " + position);
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				Log.d(TAG, String.format("drag item position changed from %d to %d", oldPosition, newPosition));
			}
		});
		// A long press starts edit mode at the pressed item and returns true to consume the event,
		// so no normal item click follows.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				gridView.startEditMode(position);
				exitBtn.setVisibility(View.VISIBLE);
				return true;
			}
		});

		gridView.setOnItemClickListener(this);

		// The grid has no adapter until the API_ICON reply arrives.
		requestHttpNetwork();
	}

	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.API_ICON, requestParams, ApiIconEntity.class);
		setProgressShown(true);
	}

	/**
	 * getOrder reads the adapter built in onHttpSuccess, so this depends on the icon list having
	 * loaded.
	 */
	void uploadOrder() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("order", getOrder());
		requestHttpPost(Protocol.ProtocolType.API_ICON_ORDER, requestParams, BaseEntity.class);
		setProgressShown(true);
	}

	/**
	 * Joins the item ids in the adapter's current order with commas and no trailing separator: ids
	 * 5, 2 and 9 give "5,2,9".
	 */
	private String getOrder() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			ApiIconEntity.CourseItem icon = (ApiIconEntity.CourseItem) adapter.getItems().get(i);
			sb.append(icon.id);
			if (i < adapter.getCount() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (urlType.equals(Protocol.ProtocolType.API_ICON)) {
			iconEntity = (ApiIconEntity) responseObj;
			// Items without a type are dropped before the adapter is built, because onItemClick
			// dispatches on the type.
			for (int i=0; i<iconEntity.result.size(); i++) {
				ApiIconEntity.CourseItem item = iconEntity.result.get(i);
				if (item.type == null) {
					iconEntity.result.remove(i);
					// the next item has moved into index i
					i--;
				}
			}
			adapter = new DynamicAdapter(this, iconEntity.result, 3);
			gridView.setAdapter(adapter);
		} else if (urlType.equals(Protocol.ProtocolType.API_ICON_ORDER)) {
			BaseEntity entity = (BaseEntity) responseObj;
			// Code 1 sets RESULT_OK so the calling screen can tell that the order changed. Any
			// other code shows the server's message.
			if (entity.code == 1) {
				WinToast.toast(this, "排序成功");
				setResult(RESULT_OK);
			} else {
				WinToast.toast(this, entity.message + "");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The type string is parsed as an integer to pick the target. Types 2 to 6 share one list
		// screen that receives the raw type, 10 opens the item's href in a web view, 11 and 12
		// pass c_id as an integer unit_id, and unlisted numbers do nothing.
		String mtype = ((ApiIconEntity.CourseItem) parent.getAdapter().getItem(position)).type;
		if (mtype != null)
			switch (Integer.valueOf(mtype)) {
			case 2:// 免费直播
			case 3:// 特色课程
			case 4:// 考前辅导
			case 5:// 专家微课
			case 6:// 广播大学
				startMoreActivity(mtype);
				break;
			case 7:// 公开课名家
				Intent intent2 = new Intent(getActivity(), MingJiaActivity.class);
				intent2.putExtra("type", "1");
				startActivity(intent2);
				break;
			case 8:// 公开课名校
				Intent intent4 = new Intent(getActivity(), MoreActListActivity.class);
				startActivity(intent4);
				break;
			case 9:// 我的点播
				startActivity(new Intent(getActivity(), RecordAddActivity.class));
				break;
			case 10:// 课表修改更新
				String href = ((ApiIconEntity.CourseItem) parent.getAdapter().getItem(position)).href;
				Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
				intent1.putExtra("url", href);
				UiUtils.startActivity(getActivity(), intent1);
				break;
			case 11:// 电台
				ApiIconEntity.CourseItem item1 = (ApiIconEntity.CourseItem) parent.getAdapter().getItem(position);
				Intent intent11 = new Intent(this, GongKaiKePinDaoActivity.class);
				intent11.putExtra("unit_id", Integer.valueOf(item1.c_id));
				UiUtils.startActivity(this, intent11);
				break;
			case 12:// 发现 明家名课 学生风采 专题
				ApiIconEntity.CourseItem item = (ApiIconEntity.CourseItem) parent.getAdapter().getItem(position);
				// Within type 12, l_type selects the target: 0, 1 and 2 go to one screen, 3 and 4
				// each go to their own screen, and any other value opens nothing.
				if ("0".equals(item.l_type) || "1".equals(item.l_type) || "2".equals(item.l_type)) {
					Intent intent = new Intent(this, GongKaiKeMingJiaActivity.class);
					intent.putExtra("unit_id", Integer.valueOf(item.c_id));
					UiUtils.startActivity(getActivity(), intent);
				} else if ("3".equals(item.l_type)) {
					Intent intent = new Intent(this, GongKaiKeFengCaiActivity.class);
					intent.putExtra("unit_id", Integer.valueOf(item.c_id));
					UiUtils.startActivity(getActivity(), intent);
				} else if ("4".equals(item.l_type)) {
					Intent intent = new Intent(this, GongKaiKeZhuanTiActivity.class);
					intent.putExtra("unit_id", Integer.valueOf(item.c_id));
					UiUtils.startActivity(this, intent);
				}
				break;
			default:
				break;
			}
		else {
			// Tapping an item that has no type reopens this same screen.
			startActivity(new Intent(getActivity(), ShortCutActivity.class));
		}
	}

	private void startMoreActivity(String type) {
		Intent it = new Intent(getActivity(), MoreActivity.class);
		it.putExtra("type", type);
		startActivity(it);
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back ends editing and saves the order instead of leaving. A second back
		// then closes the screen.
		if (gridView.isEditMode()) {
			gridView.stopEditMode();
			exitBtn.setVisibility(View.GONE);
			uploadOrder();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Only exitBtn uses this listener, since the back button has its own. It saves the order even
	 * if edit mode has already ended.
	 */
	@Override
	public void onClick(View v) {
		if (gridView.isEditMode()) {
			gridView.stopEditMode();
		}
		exitBtn.setVisibility(View.GONE);
		uploadOrder();
	}
}
