/*
 * Shows one person's column: a header with name, picture and attribute text, and an expandable
 * list of folders whose courses are fetched on first expand, plus buttons for intro, updates,
 * tutoring, sharing and favorites. The "json" extra fills the fields and header through parseJson,
 * which runs again with the server's result after a login. The activity binds to MusicService;
 * once bound, and on each resume, a delayed message syncs the play-list icon animation with
 * playback, and an "action_stop" broadcast resets the icon. Network replies arrive in inner
 * listener classes that update folderList, is_collect and the views, and onStop writes a visit
 * log.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Course;
import com.music.app.domain.Folder;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.service.MusicService;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.ShareUtils;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.MyToast;
import com.music.app.weiget.SharePopup;
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleColumn extends Activity implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, SharePopup.OnShareItemClickListener
{
	/**
	 * Groups of the expandable list, read directly by FolderAdapter; each folder's course list is
	 * set by CourseHandler after its first expand request.
	 */
	private List<Folder> folderList = new ArrayList<Folder>();
	private FolderAdapter adapter;

	private String introUrl;
	private String dynamicUrl;

	private AnimationDrawable animationDrawable;
	/**
	 * Null until onServiceConnected runs; the animation handler checks for null before using it.
	 */
	private MusicService playService;
	private MusicServiceConnection mConn = new MusicServiceConnection();

	private String peopleName;
	private String peopleHead;
	private ImageView collectView;

	private ShareUtils share;
	private ImageView playlistView;
	private StopReceiver receiver;

	/**
	 * The "from" intent extra, 0 when absent; it is sent as "type" when the column is reloaded
	 * after login and is stored in the visit log.
	 */
	private int from;
	private String peopleId;
	/**
	 * 1 when the person is in favorites; collect() uses it to choose add or delete, and the
	 * handlers change it only on a reply with code 1.
	 */
	private int is_collect;
	private ExpandableListView expandableListView;
	private String title;
	/**
	 * Creation time in epoch milliseconds, used as the start time of the log written in onStop; it
	 * is not reset when the activity comes back from another screen.
	 */
	private long enter_time;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_column);

		enter_time = System.currentTimeMillis();
		// Binding is asynchronous, so playService stays null for a while after onCreate returns;
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(new Intent(this, MusicService.class), mConn, BIND_AUTO_CREATE);
		title = getIntent().getStringExtra("title");
		String json = getIntent().getStringExtra("json");
		from = getIntent().getIntExtra("from", 0);

		// The adapter must exist before parseJson runs, because parseJson calls
		// notifyDataSetChanged on it.
		adapter = new FolderAdapter();

		TextView backView = (TextView) findViewById(R.id.people_column_back);
		backView.setOnClickListener(this);
		backView.setText(title);

		playlistView = (ImageView) findViewById(R.id.play_list);
		playlistView.setOnClickListener(this);

		findViewById(R.id.column_intro).setOnClickListener(this);
		findViewById(R.id.column_guidance).setOnClickListener(this);
		findViewById(R.id.column_dynami).setOnClickListener(this);
		findViewById(R.id.column_share).setOnClickListener(this);
		collectView = (ImageView) findViewById(R.id.column_collect);
		collectView.setOnClickListener(this);
		// Must come after collectView is found, since parseJson selects that view when is_collect
		// is 1.
		parseJson(json);

		expandableListView = (ExpandableListView) findViewById(R.id.column_list);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnChildClickListener(this);

		// Registered here and unregistered in onDestroy; the two calls must stay paired, as
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		receiver = new StopReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_stop");
		registerReceiver(receiver, filter);
	}

	/**
	 * Reads a person object into the fields and header views; missing keys become "" or 0 through
	 * the opt getters, and a malformed string is only logged, leaving the fields as they were.
	 */
	private void parseJson(String json)
	{

		TextView nameView = (TextView) findViewById(R.id.column_name);
		ImageView img = (ImageView) findViewById(R.id.column_img);
		ViewGroup.LayoutParams params = img.getLayoutParams();
		// The picture is a third of the screen wide with a 106:141 width to height ratio; on a
		// 1080 px screen the width is 360 and the height 360 * 141 / 106 = 478 after integer
		// division.
		params.width = Constants.getScreenWidth(this) / 3;
		params.height = params.width * 141 / 106;
		TextView attrView = (TextView) findViewById(R.id.column_attribute);
		try
		{
			JSONObject obj = new JSONObject(json);
			peopleId = obj.optString("id");
			peopleName = obj.optString("name");
			peopleHead = obj.optString("head");
			String attribute = obj.optString("attribute");
			is_collect = obj.optInt("is_collect");
			introUrl = obj.optString("url");
			dynamicUrl = obj.optString("dynamic");

			nameView.setText(peopleName);
			ImageLoader.getInstance().displayImage(peopleHead, img);
			attrView.setText(attribute);
			if (is_collect == 1)
			{
				collectView.setSelected(true);
			}

			JSONArray folderArr = obj.optJSONArray("folder");
			// Without a "folder" array the list keeps whatever it already holds; with one, the
			// list is replaced, as a reload after login sends the same folders again.
			if (folderArr != null)
			{
				folderList.clear();
				for (int j = 0; j < folderArr.length(); j++)
				{
					JSONObject folderObj = folderArr.optJSONObject(j);
					// Each entry becomes a Folder from its id, title and count; the count only
					// feeds the group label.
					String c_id = folderObj.optString("c_id");
					String c_title = folderObj.optString("c_title");
					int count = folderObj.optInt("count");
					Folder folder = new Folder(c_id, c_title, count);
					folderList.add(folder);
				}
				adapter.notifyDataSetChanged();
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.people_column_back:
				finish();
				break;

			case R.id.play_list:
				// Opens the player on the course id saved as playing, but only when the database
				// holds a play list.
				boolean hasPlayList = Dao.getInstance(this).hasPlayList();
				if (hasPlayList)
				{
					Intent intent = new Intent(this, PlayActivity.class);
					String courseId = SharedUtils.getPlayingCourseId(this);
					intent.putExtra("courseId", courseId);
					intent.putExtra("defaultIndex", 1);
					intent.putExtra("update_db", false);
					startActivity(intent);
				} else
				{
					Toast.makeText(this, "暂无播放记录", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.column_dynami:
				if (TextUtils.isEmpty(dynamicUrl))
				{
					Toast.makeText(this, "您所关注的名家暂时没有新动态哦!", Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("url", dynamicUrl);
					intent.putExtra("from", 1);
					// Request code 100 lets onActivityResult resume playback when this page
					// returns result code 200; playback is paused while it is open.
					startActivityForResult(intent, 100);
					playService.pause();
				}

				break;

			case R.id.column_intro:
				Intent introIntent = new Intent(this, WebActivity.class);
				introIntent.putExtra("url", introUrl);
				startActivity(introIntent);
				break;

			case R.id.column_guidance:
				// Without a stored uid the login screen opens with request code 300, after which
				// onActivityResult reloads the column; otherwise the tutoring request is posted
				// with a 15 second timeout.
				if (TextUtils.isEmpty(SharedUtils.getUid(this)))
				{
					startActivityForResult(new Intent(this, Login.class), 300);
				} else
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", peopleId);
					HttpManager.post(this, "http://www.lecturehall.example/api/apply", params, new ApplyHandler(this, true), 15 * 1000);
				}

				break;

			case R.id.column_share:
				SharePopup sp = new SharePopup(this);
				sp.setOnShareItemClickListener(this);
				// share must be set before the popup can report a choice, since onShareItemClick
				// calls methods on it.
				share = ShareUtils.getInstance(this);
				sp.show();
				break;
			case R.id.column_collect:
				collect();
				break;

			default:
				break;
		}
	}

	/**
	 * Toggles the favorite by posting the person id with type "2" to the delete or add endpoint
	 * chosen by is_collect; the flag flips only in the reply handler, so a second tap before the
	 * reply sends the same request again.
	 */
	private void collect()
	{
		if (is_collect == 1)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", peopleId);
			params.put("type", "2");
			HttpManager.post(this, "http://www.lecturehall.example/api/favorites/delete", params, new DeleteCollectHandler(this, true), 15 * 1000);
		} else
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", peopleId);
			params.put("type", "2");
			HttpManager.post(this, "http://www.lecturehall.example/api/favorites/add", params, new AddCollectHandler(this, true), 15 * 1000);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Group and child positions index straight into folderList and the folder's course list;
		// returning false leaves the click to the list's own handling.
		Course course = folderList.get(groupPosition).getCourseList().get(childPosition);
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("courseId",course.getId());
		intent.putExtra("defaultIndex", 1);
		intent.putExtra("smoothScroll", false);
		startActivity(intent);

		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		// Only a collapsed group is checked, so collapsing an open group sends nothing, and a
		// folder whose courses are already loaded is not requested again.
		if (!expandableListView.isGroupExpanded(groupPosition))
		{
			Folder folder = folderList.get(groupPosition);
			// courses of a folder are loaded lazily on first expand
			if (folder.getCourseList().size() <= 0)
			{
				String c_id = folder.getC_id();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", peopleId);
				params.put("c_id", c_id);
				HttpManager.post(this, "http://www.lecturehall.example/api/famous/course", params, new CourseHandler(this, true, groupPosition), 10 * 1000);

			}

		}

		// Returning false keeps the list's own expand or collapse; for an unloaded folder that
		// shows no children until CourseHandler expands it after the reply.
		return false;
	}

	/**
	 * One holder type serves both row kinds: group rows fill only groupView, child rows only
	 * childView and saveView.
	 */
	static class Holder
	{
		TextView groupView;
		TextView childView;
		View saveView;
	}

	/**
	 * Reads folderList on every call, so each change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	class FolderAdapter extends BaseExpandableListAdapter
	{

		@Override
		public int getGroupCount()
		{
			return folderList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return folderList.get(groupPosition).getCourseList().size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return folderList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return folderList.get(groupPosition).getCourseList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are plain positions, which change when the folder list is replaced, so
			// hasStableIds reports false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(PeopleColumn.this).inflate(R.layout.column_group, null);
				holder.groupView = (TextView) convertView.findViewById(R.id.group_content);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			Folder folder = folderList.get(groupPosition);
			// A folder titled "Intro" with count 12 shows "Intro(12)".
			holder.groupView.setText(folder.getC_title() + "(" + folder.getCount() + ")");

			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(PeopleColumn.this).inflate(R.layout.column_child, null);
				holder.childView = (TextView) convertView.findViewById(R.id.child_content);
				holder.saveView = convertView.findViewById(R.id.child_save);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			Course course = folderList.get(groupPosition).getCourseList().get(childPosition);
			holder.childView.setText(course.getTitle());
			// A new listener is set on every bind, so a recycled row always saves the course now
			// at its position.
			holder.saveView.setOnClickListener(new SaveClickListener(course));

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * Remembers the group position at request time; a successful reply stores the parsed courses
	 * in that folder, refreshes the list and expands the group.
	 */
	class CourseHandler extends VolleryListener
	{
		private int groupPosition;

		public CourseHandler(Context context, boolean showDialog, int groupPosition)
		{
			super(context, showDialog);
			this.groupPosition = groupPosition;
		}

		@Override
		public void onResponse(String response)
		{

			super.onResponse(response);
			try
			{
				JSONObject obj = new JSONObject(response);
				// Code 1 means success; any other code shows the server's message, and a reply
				// that is not JSON shows a generic failure toast.
				int code = obj.optInt("code");
				if (1 == code)
				{
					JSONArray courseArr = obj.optJSONArray("result");
					if (courseArr != null)
					{
						List<Course> courseList = Constants.parseCourse(courseArr, 0);
						folderList.get(groupPosition).setCourseList(courseList);
						adapter.notifyDataSetChanged();
						expandableListView.expandGroup(groupPosition);
					}

				} else
				{
					Toast.makeText(PeopleColumn.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e)
			{
				Toast.makeText(PeopleColumn.this, "请求失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			Toast.makeText(PeopleColumn.this, "请求失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy()
	{
		// Undoes the binding from onCreate and the receiver registration, in that order, before
		// the superclass tears down.
		unbindService(mConn);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onShareItemClick(int position)
	{
		// Positions follow the popup's item order: 0 shares with the window's decor view, 1 to 5
		// pass the person's head image and page link, 6 opens the link through ACTION_VIEW, and
		// any other value does nothing.
		String url = "http://app.lecturehall.example/famous/" + peopleId + ".html";
		switch (position)
		{
			case 0:
				View view = getWindow().getDecorView();
				share.shareSina(view, "个人专栏", peopleName, url);
				break;
			case 1:
				share.shareQQ(QZone.NAME, "个人专栏", peopleName, peopleHead, url);
				break;
			case 2:
				share.shareQQ(QQ.NAME, "个人专栏", peopleName, peopleHead, url);
				break;
			case 3:
				share.shareWeChat(Wechat.NAME, "个人专栏", peopleName, peopleHead, url);
				break;
			case 4:
				share.shareWechatMoments("个人专栏", peopleName, peopleHead, url);
				break;
			case 5:
				share.shareWeChat(WechatFavorite.NAME, "个人专栏", peopleName, peopleHead, url);
				break;
			case 6:
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 200 counts: request 100 resumes the playback paused before the updates
		// page, and request 300 re-fetches this person so the header, favorite state and folders
		// match the logged-in account.
		if (resultCode == 200)
		{
			if (requestCode == 100)
			{
				playService.continuePlay();
			} else if (requestCode == 300)
			{
				// reload the column after login
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", peopleId);
				params.put("type", String.valueOf(from));
				// The listener is created with showDialog false, so the reload runs without a
				// dialog; only a code 1 reply with a non-null "result" object reaches parseJson.
				HttpManager.post(this, "http://www.lecturehall.example/api/famous", params, new VolleryListener(this, false)
				{
					@Override
					public void onResponse(String response)
					{
						super.onResponse(response);
						System.out.println(response);
						try
						{
							JSONObject obj = new JSONObject(response);
							if (obj.optInt("code") == 1)
							{
								JSONObject resultObj = obj.optJSONObject("result");
								if (resultObj != null)
								{
									parseJson(resultObj.toString());
								}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, 15 * 1000);
			}
		}
	}

	@Override
	protected void onResume()
	{
		controlAnim();
		super.onResume();
	}

	private void controlAnim()
	{
		// Waits 500 ms before checking; it runs from onResume and from onServiceConnected, because
		// on the first resume the service may not be bound yet and the handler skips the check
		// while playService is null.
		animHandler.sendEmptyMessageDelayed(291, 500);

	}

	// syncs the play list icon animation with the playback state
	@SuppressLint("HandlerLeak")
	Handler animHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 291 is the only message handled; anything else is ignored.
			switch (msg.what)
			{
				case 291:
					if (playService != null)
					{
						if (playService.isPlaying())
						{
							// The background is set to the animation resource and read back as an
							// AnimationDrawable; the isRunning check keeps a running animation
							// from restarting on repeated checks.
							playlistView.setBackgroundResource(R.anim.icon_play_list);
							animationDrawable = (AnimationDrawable) playlistView.getBackground();
							if (!animationDrawable.isRunning())
							{
								animationDrawable.start();
							}

						} else
						{
							// animationDrawable is null when the icon has never animated in this
							// activity, so there is nothing to stop.
							if (animationDrawable != null)
							{
								animationDrawable.stop();
							}

							playlistView.setBackgroundResource(R.drawable.play_1);
						}
					}

					break;

				default:
					break;
			}
		}
	};

	class StopReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast with action "action_stop" stops the icon animation and puts the still
			// image back, without waiting for the next check.
			if (animationDrawable != null)
			{
				animationDrawable.stop();
			}
			playlistView.setBackgroundResource(R.drawable.play_1);
		}

	}

	class SaveClickListener implements View.OnClickListener
	{

		private Course course;

		public SaveClickListener(Course course)
		{
			this.course = course;
		}

		@Override
		public void onClick(View v)
		{
			// Head images are joined with a trailing comma and names with spaces, then trimmed;
			// people with heads a.png and b.png and names A and B give "a.png," + "b.png," and "A
			// B".
			String imgs = "";
			String names = "";
			for (People p : course.getPeopleList())
			{
				imgs = imgs + p.getHeadImg() + ",";
				names = names + p.getName() + " ";
			}
			PlayList playList = new PlayList(course.getId(), course.getPic(), course.getTitle(), "", course.getSub_title(), imgs, names.trim());
			// Saves the course to the play list in the database; the fourth PlayList argument is
			// always an empty string here.
			Dao.getInstance(PeopleColumn.this).saveCourse(playList);
			MyToast.showToast(PeopleColumn.this, "已加入播放列表");

		}

	}

	/**
	 * Shows the server's message for any reply that parses, but marks the icon and sets is_collect
	 * to 1 only when the code is 1.
	 */
	class AddCollectHandler extends VolleryListener
	{

		public AddCollectHandler(Context context, boolean showDialog)
		{
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response)
		{
			super.onResponse(response);

			try
			{
				JSONObject obj = new JSONObject(response);
				Toast.makeText(PeopleColumn.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				if (1 == obj.optInt("code"))
				{
					collectView.setSelected(true);
					is_collect = 1;
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(PeopleColumn.this, "添加收藏失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			Toast.makeText(PeopleColumn.this, "添加收藏失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Mirror of AddCollectHandler: the icon is cleared and is_collect set to 0 only on code 1, and
	 * failures show the same removal failure toast.
	 */
	class DeleteCollectHandler extends VolleryListener
	{

		public DeleteCollectHandler(Context context, boolean showDialog)
		{
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response)
		{
			super.onResponse(response);
			try
			{
				JSONObject obj = new JSONObject(response);
				Toast.makeText(PeopleColumn.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				if (1 == obj.optInt("code"))
				{
					collectView.setSelected(false);
					is_collect = 0;
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(PeopleColumn.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			super.onErrorResponse(error);
			Toast.makeText(PeopleColumn.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
		}

	}

	class ApplyHandler extends VolleryListener
	{

		public ApplyHandler(Context context, boolean showDialog)
		{
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response)
		{
			super.onResponse(response);
			try
			{
				JSONObject obj = new JSONObject(response);
				// getInt throws JSONException when "code" is absent, which ends in the generic
				// failure toast; with code 1 an "is_apply" key shows a dialog and a "url" key
				// opens that page with from 3, and both can happen on one reply.
				if (obj.getInt("code") == 1)
				{
					JSONObject resultObj = obj.optJSONObject("result");
					if (resultObj.has("is_apply"))
					{
						WiFiDialog dialog = new WiFiDialog(PeopleColumn.this, "该名家暂未开通辅导");
						dialog.show();
					}

					if (resultObj.has("url"))
					{
						String url = resultObj.optString("url");
						Intent intent = new Intent(PeopleColumn.this, WebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("from", 3);
						startActivity(intent);
					}

				} else
				{
					Toast.makeText(PeopleColumn.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e)
			{
				Toast.makeText(PeopleColumn.this, "请求失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			Toast.makeText(PeopleColumn.this, "请求失败", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	}

	class MusicServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Casts the binder to MusicService.MusicControl to reach the service, then syncs the
			// icon at once instead of waiting for the next resume.
			playService = ((MusicService.MusicControl) service).getService();
			controlAnim();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Runs at every stop, writing a log with the constant 10, the creation time, the current
		// time, an empty string, the person id, 0 and from through insertOrUpdateLog.
		Log log = new Log(10, enter_time, System.currentTimeMillis(), "", peopleId, 0, from);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
