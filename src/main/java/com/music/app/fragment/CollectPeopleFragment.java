/*
 * Shows one page of favourited people, with the same edit-mode selection scheme driven by
 * CollectActivity as the course list. loadData posts a favourites request of type 2, and
 * PeopleHandler swaps in the parsed people and refreshes the adapter. Outside edit mode a tap does
 * not open a screen directly: goPeopleColumn first fetches that person's details, and only a
 * successful reply starts PeopleColumn. Deleting here only drops the selection and reloads from
 * the server, with no local store update.
 */
package com.music.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.activity.CollectActivity;
import com.music.app.activity.PeopleColumn;
import com.music.app.domain.FavoritePeople;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPeopleFragment extends LazyFragment implements
		CollectActivity.OnStateChangedListener, AdapterView.OnItemClickListener {
	private CollectActivity activity;
	private CollectAdapter adapter;

	/**
	 * Entries are cast to FavoritePeople when clicked and drawn, so parsePeople must produce that
	 * subtype for every element.
	 */
	protected List<People> datas = new ArrayList<People>();
	/**
	 * Edit-mode selection; contains decides both toggling and row highlighting.
	 */
	protected List<People> checkedPeople = new ArrayList<People>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registration here is undone in onDestroy; the cast assumes the host is always
		// CollectActivity.
		activity = (CollectActivity) getActivity();
		activity.addStateChangeListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_collect);

		// Runs before the adapter is created, hence the null check on adapter in PeopleHandler.
		loadData();
		ListView mListView = (ListView) findViewById(R.id.collect_list);
		adapter = new CollectAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}
	
	protected void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pagesize", "20");
		// Type 2 selects people among the favourites, where the course and works lists send other
		// types.
		params.put("type", "2");
		HttpManager.post(getActivity(), "http://www.app-backend.example/api/favorites", params,
				new PeopleHandler(getActivity(), true), 15000);
	}

	@Override
	public void onDestroy() {
		activity.removeStateChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onStateChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FavoritePeople people = (FavoritePeople) datas.get(position);
		// Edit mode toggles the tapped person in checkedPeople and redraws; otherwise it loads
		// that person's column.
		if (activity.isEditMode()) {
			if (checkedPeople.contains(people)) {
				checkedPeople.remove(people);
			} else {
				checkedPeople.add(people);
			}
			adapter.notifyDataSetChanged();
		} else {
			goPeopleColumn(people);
		}
	}

	/**
	 * Posts the person's id and numeric type, then hands the whole result object to PeopleColumn
	 * as a JSON string along with the collection title. A non-success code shows the server's
	 * message, while a body that is not valid JSON or a network error shows the generic failure
	 * toast. The timeout is 10 seconds, shorter than the 15 used for the list.
	 */
	private void goPeopleColumn(FavoritePeople p) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", p.getId());
		params.put("type", String.valueOf(p.getType()));
		HttpManager.post(getActivity(), "http://www.app-backend.example/api/famous", params,
				new VolleryListener(getActivity(), true) {
					@Override
					public void onResponse(String response) {
						super.onResponse(response);
						// A screen left before the reply has no activity to go on from.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.optInt("code") == 1) {
								JSONObject resultObj = obj
										.optJSONObject("result");
								Intent intent = new Intent(getActivity(),
										PeopleColumn.class);
								intent.putExtra("json", resultObj.toString());
								intent.putExtra("title", getString(R.string.my_collection));
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(),
										obj.optString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Same guard as in onResponse: a toast needs a live activity as its
						// context.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
								.show();
					}

				}, 10000);
	}

	@Override
	public void onDelete() {
		// Nothing is removed locally here; the reload shows whatever the server now returns and
		// starts with an empty selection.
		checkedPeople.clear();
		loadData();
	}

	/**
	 * Joins the selected fids with a trailing comma, e.g. fids 4 and 9 give "4,9,"; no selection
	 * gives "".
	 */
	public String getCheckedFids() {
		String ids = "";
		for (People p : checkedPeople) {
			FavoritePeople fp = (FavoritePeople) p;
			ids += fp.getFid() + ",";
		}
		return ids;
	}

	class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change when datas is replaced.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A holder is created only for a freshly inflated row and recovered from the view's
			// tag on reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.collect_people_item, null);
				holder.rootView = convertView
						.findViewById(R.id.collect_people_root);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.collect_people_name);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.collect_people_img);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.collect_people_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			FavoritePeople people = (FavoritePeople) datas.get(position);
			holder.nameView.setText(people.getName());
			// The head image is requested on every bind, so a recycled row is pointed at the
			// current person's picture.
			ImageLoader.getInstance().displayImage(people.getHeadImg(),
					holder.imgView);

			// All three branches reset checkbox and background, since recycled rows keep the
			// previous person's state.
			if (activity.isEditMode()) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (checkedPeople.contains(people)) {
					holder.checkbox.setChecked(true);
					holder.rootView
							.setBackgroundColor(Color.parseColor("#E9F0FA"));
				} else {
					holder.checkbox.setChecked(false);
					holder.rootView.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				holder.checkbox.setVisibility(View.INVISIBLE);
				holder.checkbox.setChecked(false);
				holder.rootView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

	}

	static class Holder {
		View rootView;
		TextView nameView;
		ImageView imgView;
		CheckBox checkbox;
	}

	class PeopleHandler extends VolleryListener {

		public PeopleHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				// Code 1 replaces datas; any other code or a body that is not valid JSON only
				// shows a failure toast and keeps the old list.
				if (obj.optInt("code") == 1) {
					JSONArray peopleArr = obj.optJSONArray("result");
					datas = Constants.parsePeople(peopleArr, 0);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
