/*
 * Shows people parsed from a JSON array passed in the launching intent, narrows them by name on a
 * keyboard search, and on a tap fetches that person from the server and opens PeopleColumn with
 * the result. onCreate fills peopleList and showList, searches replace showList, and the adapter
 * always renders whatever showList currently holds. The "from" extra decides the screen title, the
 * title handed to the next screen, and the interface id written with the visit times recorded
 * between onStart and onStop.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Activity that filters a list of people by name
 */
public class PeopleFilter extends Activity implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Reads showList on every call, so each reassignment of showList must be followed by
     * notifyDataSetChanged.
     */
    private PeopleAdapter adapter;
    /**
     * Full list, filled once by parseJson; filtering only reads it.
     */
    private List<People> peopleList;
    /**
     * List currently on screen; list click positions index into it, and each search replaces it.
     */
    private List<People> showList;
    private EditText editView;
    private String keywords;
    /**
     * Milliseconds set in onStart and used as the start time of the log written in onStop.
     */
    private long enter_time;
    /**
     * Defaults to -1 when the extra is absent; a value matching neither TYPE_COURSE nor TYPE_WORKS
     * gives an empty title and interface id -1.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_filter);
        peopleList = new ArrayList<People>();
        showList = new ArrayList<People>();
        String json = getIntent().getStringExtra("json");
        from = getIntent().getIntExtra("from", -1);
        // Runs before the adapter is attached, so the first layout already shows every parsed
        // person.
        parseJson(json);

        findViewById(R.id.people_filter_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.people_filter_title);
        titleView.setText(getShowTitle());

        editView = (EditText) findViewById(R.id.people_filter_edit);
        editView.addTextChangedListener(this);
        editView.setOnEditorActionListener(this);
        findViewById(R.id.people_filter_cancel).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.people_filter_list);
        adapter = new PeopleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Falls through to the empty string when from matches neither type.
     */
    private String getShowTitle() {
        String title = "";
        if (Constants.TYPE_COURSE == from) {
            title = "名家筛选";
        } else if (Constants.TYPE_WORKS == from) {
            title = "作者筛选";
        }
        return title;
    }

    /**
     * Missing keys become "" or 0 through the opt getters; only the JSONArray constructor throws
     * here, so a malformed string leaves both lists empty.
     */
    private void parseJson(String json) {
        try {
            JSONArray resultArr = new JSONArray(json);
            for (int i = 0; i < resultArr.length(); i++) {
                JSONObject obj = resultArr.optJSONObject(i);
                String id = obj.optString("id");
                String name = obj.optString("name");
                int type = obj.optInt("type");
                String head = obj.optString("head");
                People people = new People(id, name, head, type, -1);
                peopleList.add(people);
                // The same People objects go into both lists.
                showList.add(people);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the Search action or an Enter key; event can be null for IME actions, hence the
     * null check. Returns true once handled, even when empty input only shows a toast and leaves
     * the list unchanged.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            keywords = editView.getText().toString().trim();
            if (TextUtils.isEmpty(keywords)) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            } else {
                goSearch(keywords);
            }
            flag = true;
        }
        return flag;
    }

    private void goSearch(String keywords) {
        showList = getFilterPeople(keywords);
        adapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match, e.g. "Li" matches "Li Wei" but not "li wei".
     */
    private List<People> getFilterPeople(String keywords) {
        List<People> newList = new ArrayList<People>();
        for (People p : peopleList) {
            if (p.getName().contains(keywords)) {
                newList.add(p);
            }
        }
        // The keyboard is hidden only when something matched; with no match it stays open.
        if (newList.size() > 0) {
            Constants.hideSoftInput(this);
        } else {
            // nothing matched: fall back to the full list
            Toast.makeText(this, "没有找到结果", Toast.LENGTH_SHORT).show();
            // Returns peopleList itself, so showList then refers to the same list object as
            // peopleList.
            newList = peopleList;
        }
        return newList;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Whitespace-only text counts as empty and brings back the hint. Typing never filters the
     * list, and clearing the text does not restore the full list; only a search from
     * onEditorAction changes it.
     */
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 0) {
            findViewById(R.id.people_filter_hint).setVisibility(View.GONE);
            findViewById(R.id.people_filter_delete).setVisibility(View.VISIBLE);
            // The delete view gets its click listener only here, once text is present.
            findViewById(R.id.people_filter_delete).setOnClickListener(this);
        } else {
            findViewById(R.id.people_filter_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.people_filter_delete).setVisibility(View.GONE);
        }
    }

    /**
     * Back and cancel both close the screen; delete clears the text, which makes afterTextChanged
     * show the hint again.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.people_filter_back:
            case R.id.people_filter_cancel:
                finish();
                break;
            case R.id.people_filter_delete:
                editView.setText(null);
                break;
            default:
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes showList, so the person comes from the filtered list on screen.
        final People p = showList.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", p.getId());
        params.put("type", String.valueOf(p.getType()));
        HttpManager.post(PeopleFilter.this, "http://www.musicapp.example/api/famous", params, new VolleryListener(PeopleFilter.this, true) {
                    public void onResponse(String response) {
                        super.onResponse(response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only code 1 counts as success; any other code shows the server's
                            // "message" text.
                            if (obj.optInt("code") == 1) {
                                JSONObject resultObj = obj.optJSONObject("result");
                                Intent intent = new Intent(PeopleFilter.this, PeopleColumn.class);
                                // The "result" object travels to PeopleColumn as a JSON string.
                                intent.putExtra("json", resultObj.toString());
                                if (from == Constants.TYPE_COURSE) {
                                    intent.putExtra("title", "名家筛选");
                                } else if (from == Constants.TYPE_WORKS) {
                                    intent.putExtra("title", "作者筛选");
                                } else {
                                    intent.putExtra("title", "返回");
                                }
                                startActivity(intent);
                            } else {
                                Toast.makeText(PeopleFilter.this, obj.optString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON gets the same failure toast as a
                            // network error.
                            Toast.makeText(PeopleFilter.this, "请求失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        Toast.makeText(PeopleFilter.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                }, 10000
        );


    }

    /**
     * Adapter over showList; getItemId returns the position, so ids change whenever the filtered
     * list changes.
     */
    class PeopleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row stores its views in a Holder tag, and a reused row
            // reads them back instead of looking them up again.
            if (convertView == null) {
                holder = new Holder();
                // Inflating with a null parent means the item layout's root layout params are
                // ignored.
                convertView = LayoutInflater.from(PeopleFilter.this).inflate(R.layout.search_item_people, null);
                holder.headImg = (ImageView) convertView.findViewById(R.id.search_people_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.search_people_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            People people = showList.get(position);
            // The head image loads asynchronously into the row's ImageView.
            ImageLoader.getInstance().displayImage(people.getHeadImg(), holder.headImg);
            holder.nameView.setText(people.getName());
            return convertView;
        }
    }

    static class Holder {
        TextView nameView;
        ImageView headImg;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset each time the screen becomes visible, so every visible stretch is logged on its
        // own.
        enter_time = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the two known origins map to an interface id; 12 and 14 are used as given.
        int interfaceId = -1;
        if (from == Constants.TYPE_COURSE) {
            interfaceId = 12;
        } else if (from == Constants.TYPE_WORKS) {
            interfaceId = 14;
        }
        // Each record carries the start and stop times; the remaining fields are fixed.
        Log log = new Log(interfaceId, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
        // Runs on every stop, including when PeopleColumn opens on top of this screen.
        Dao.getInstance(PeopleFilter.this).insertOrUpdateLog(PeopleFilter.this, log);
    }
}
