/*
 * Stores and reads the app's local data in one SQLite database reached through a single shared
 * helper: saved and recently played courses, full course details with their people and lessons,
 * cached server responses, the signed-in user's data, usage log rows and recording metadata. Saved
 * and played courses are upserted by course id and read newest first by update_time, and that same
 * order drives next and previous navigation. Log rows pile up until exactly 30 exist; they are
 * then turned into JSON, deleted and posted to the server before the new row is inserted. A
 * separate province and city database is read by path, and static helpers read audio durations
 * through MediaPlayer.
 */
package com.music.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.music.app.domain.CourseDetail;
import com.music.app.domain.Items;
import com.music.app.domain.Lesson;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.domain.RecordInfo;
import com.music.app.domain.RecordSection;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: getInstance builds the only instance, and every method fetches its database from the
 * shared dbHelper on each call instead of holding one.
 */
public class Dao {
	/**
	 * Created lazily by getInstance and kept for as long as the class stays loaded.
	 */
	private static Dao dao;
	private DBHelper dbHelper;
	/**
	 * Context from the first getInstance call; contexts passed to later calls are ignored.
	 */
	private Context context;

	/**
	 * Leaves dbHelper null; getInstance only uses the context constructor.
	 */
	private Dao() {
	}
	
	private Dao(Context context){
		dbHelper = new DBHelper(context);
		this.context = context;
	}

	/**
	 * synchronized so that two threads racing on the first call still end up sharing one instance.
	 */
	public synchronized static Dao getInstance(Context context) {
		if (dao == null) {
			dao = new Dao(context);
		}
		return dao;
	}

	/**
	 * 保存课程
	 */
	public void saveCourse(PlayList playlist) {
		// Reads every saved course id and checks membership in memory, so the work grows with the
		// size of the playlist table.
		List<String> ids = new ArrayList<String>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlSelect = "select course_id from playlist";
		Cursor cursor = db.rawQuery(sqlSelect, new String[] {});
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex("course_id")));
		}
		cursor.close();

		// An existing course only gets a fresh update_time, and its other columns keep their first
		// saved values. Saving course "12" again moves it to the top of getPlayList but leaves its
		// old title.
		if (ids.contains(playlist.getCourseId())) {
			String updateSql = "update playlist set update_time=? where course_id=?";
			Object[] bindArg = { System.currentTimeMillis(),
					playlist.getCourseId() };
			db.execSQL(updateSql, bindArg);
		} else {
			// New rows are stamped with the current time in milliseconds, so they sort first in
			// getPlayList.
			String insertSql = "insert into playlist(course_id,img,title,sub_title,introducation,people_head,people_name,update_time) values (?,?,?,?,?,?,?,?)";
			Object[] bindArg = { playlist.getCourseId(),
					playlist.getImg(), playlist.getTitle(),playlist.getSub_title(),playlist.getIntroducation(),playlist.getPeople_head(),playlist.getPeople_name(),System.currentTimeMillis() };
			db.execSQL(insertSql, bindArg);
		}
	}

	/**
	 * 获取所有课程数据
	 * 
	 * @return
	 */
	public List<PlayList> getPlayList() {
		List<PlayList> list = new ArrayList<PlayList>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same newest-first order that getNextCourseId and getPreviousCourseId walk.
		String sql = "select * from playlist order by update_time desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			String course_id = cursor.getString(cursor
					.getColumnIndex("course_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
			String introducation = cursor.getString(cursor.getColumnIndex("introducation"));
			String people_head = cursor.getString(cursor.getColumnIndex("people_head"));
			String people_name = cursor.getString(cursor.getColumnIndex("people_name"));
			PlayList playList = new PlayList(course_id,img,title,sub_title,introducation,people_head,people_name);
			list.add(playList);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询已播放的课程
	 * @return
	 */
	public List<PlayList> getPlayRecords() {
		// Newest first by update_time, which createOrUpdatePlayRecord refreshes.
		List<PlayList> list = new ArrayList<PlayList>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from playrecord order by update_time desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			String course_id = cursor.getString(cursor
					.getColumnIndex("course_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String img = cursor.getString(cursor.getColumnIndex("img"));
			String sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
			String introducation = cursor.getString(cursor.getColumnIndex("introducation"));
			String people_head = cursor.getString(cursor.getColumnIndex("people_head"));
			String people_name = cursor.getString(cursor.getColumnIndex("people_name"));
			PlayList playList = new PlayList(course_id,img,title,sub_title,introducation,people_head,people_name);
			list.add(playList);
		}
		cursor.close();
		return list;
	}

	/**
	 * 查询列表是否有数据
	 * 
	 * @return
	 */
	public boolean hasPlayList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from playlist";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		// Counts rows through a full select; any count above zero means the playlist is not empty.
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除列表数据
	 * 
	 * @param checkedCourse
	 */
	public void deletePlayList(List<PlayList> checkedCourse) {
		// Without this guard an empty list would give an empty placeholder string, lastIndexOf
		// would return -1 and substring would throw.
		if (checkedCourse == null || checkedCourse.size() == 0)
			return;
		String deleteIds = "";
		Object[] bindArgs = new Object[checkedCourse.size()];
		int index = 0;
		for (PlayList play : checkedCourse) {
			// One placeholder per course: three courses build "?,?,?," and the trailing comma is
			// cut to "?,?,?", which matches the three bind arguments.
			deleteIds = deleteIds + "?,";
			bindArgs[index++] = play.getCourseId();
		}
		deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from playlist where course_id in(" + deleteIds
				+ ")";
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * 获取下一个播放的courseid
	 * @param currentId
	 * @return
	 */
	public String getNextCourseId(String currentId) {
		// Returns "" when the playlist is empty. If currentId is not in the playlist, the newest
		// course is returned.
		String nextId ="";
		String title = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from playlist where course_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{currentId});
		if (cursor.getCount() > 0) {
			// Walks the playlist in the same newest-first order as getPlayList until it reaches
			// the current course.
			sql = "select * from playlist order by update_time desc";
			cursor = db.rawQuery(sql, new String[]{});
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("course_id"));
				if (currentId.equals(id)) {
					// 如果id相等
					if (cursor.moveToNext()) {
						// cursor指向下一个
					} else {
						cursor.moveToFirst();
					}
					nextId = cursor.getString(cursor
							.getColumnIndex("course_id"));
					title = cursor.getString(cursor
							.getColumnIndex("title"));
					break;
				} 
			}
		}else{
			sql = "select * from playlist order by update_time desc";
			cursor = db.rawQuery(sql, new String[]{});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				nextId = cursor.getString(cursor
						.getColumnIndex("course_id"));
				title = cursor.getString(cursor
						.getColumnIndex("title"));
			}
		}
		cursor.close();
		// Prints the chosen course's title to standard output only; the caller gets just the id.
		System.out.println("下一个:"+title);
		return nextId;
	}
	
	/**
	 * 获取上一个播放的courseid
	 * @param currentId
	 * @return
	 */
	public String getPreviousCourseId(String currentId) {
		// Mirror of getNextCourseId: it steps backwards and wraps from the first row to the last,
		// and it also falls back to the newest course when currentId is absent.
		String preId = "";
		String title = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// 判断是否在数据库有该课程
		String sql = "select * from playlist where course_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{currentId});
		if (cursor.getCount() > 0) {
			sql = "select * from playlist order by update_time desc";
			cursor = db.rawQuery(sql, new String[]{});
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("course_id"));
				if (currentId.equals(id)) {
					// 如果id相等
					if (cursor.moveToPrevious()) {
						// cursor指向上一个
					} else {
						cursor.moveToLast();// cursor指向尾部
					}
				preId = cursor.getString(cursor
							.getColumnIndex("course_id"));
					title = cursor.getString(cursor
							.getColumnIndex("title"));
					break;
				} 
			}
		}else{
			sql = "select * from playlist order by update_time desc";
			cursor = db.rawQuery(sql, new String[]{});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				preId = cursor.getString(cursor
						.getColumnIndex("course_id"));
				title = cursor.getString(cursor
						.getColumnIndex("title"));
			}
		}
		cursor.close();
		System.out.println("上一个:"+title);
		return preId;
	}
	
	/**
	 * 创建播放记录
	 * @param playlist
	 */
	public void createOrUpdatePlayRecord(PlayList playlist) {
		// Same upsert as saveCourse, but on the playrecord table that getPlayRecords reads.
		List<String> ids = new ArrayList<String>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlSelect = "select course_id from playrecord";
		Cursor cursor = db.rawQuery(sqlSelect, new String[] {});
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex("course_id")));
		}
		cursor.close();

		if (ids.contains(playlist.getCourseId())) {
			String updateSql = "update playrecord set update_time=? where course_id=?";
			Object[] bindArg = { System.currentTimeMillis(),
					playlist.getCourseId() };
			db.execSQL(updateSql, bindArg);
		} else {
			String insertSql = "insert into playrecord(course_id,img,title,sub_title,introducation,people_head,people_name,update_time) values (?,?,?,?,?,?,?,?)";
			Object[] bindArg = { playlist.getCourseId(),
					playlist.getImg(), playlist.getTitle(),playlist.getSub_title(),playlist.getIntroducation(),playlist.getPeople_head(),playlist.getPeople_name(),System.currentTimeMillis() };
			db.execSQL(insertSql, bindArg);
		}
	}

	/**
	 * 删除观看记录数据
	 * 
	 * @param checkedCourse 要删除的数据
	 */
	public void deletePlayRecord(List<PlayList> checkedCourse) {
		if (checkedCourse == null || checkedCourse.size() == 0)
			return;
		String deleteIds = "";
		Object[] bindArgs = new Object[checkedCourse.size()];
		int index = 0;
		for (PlayList play : checkedCourse) {
			deleteIds = deleteIds + "?,";
			bindArgs[index++] = play.getCourseId();
		}
		deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from playrecord where course_id in(" + deleteIds
				+ ")";
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * 保存课程概要
	 * @param courseDetail
	 */
	public void createCourseDetail(CourseDetail courseDetail) {
		// Inserts only when the course id is absent. Details already saved are never rewritten
		// here (updateCollect changes is_collect), and this also keeps the people and lesson rows
		// from being inserted twice.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> ids = new ArrayList<String>();
		String sqlSelect = "select course_id from coursedetail";
		Cursor cursor = db.rawQuery(sqlSelect, new String[] {});
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex("course_id")));
		}
		cursor.close();
		if (!ids.contains(courseDetail.getId())) {
			String insertDetailSql = "insert into coursedetail(course_id,title,c_id,pic,introduction,type,sub_title,is_expense,c_title,is_collect) values (?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArg = { courseDetail.getId(), courseDetail.getTitle(),
					courseDetail.getC_id(), courseDetail.getPic(),
					courseDetail.getIntroduction(), courseDetail.getType(),
					courseDetail.getSub_title(), courseDetail.getIs_expense(),
					courseDetail.getC_title(), courseDetail.getIs_collect()};
			db.execSQL(insertDetailSql, bindArg);

			List<People> peopleList = courseDetail.getPeopleList();
			// getPeopleList and getLessonList must not be null, because a for-each over null
			// throws.
			for (People p : peopleList) {
				// Each person row carries the course id so that getCourseDetail can collect them
				// again.
				String insertPeopleSql = "insert into people(p_id,name,head_img,type,attr,course_id) values (?,?,?,?,?,?)";
				db.execSQL(insertPeopleSql, new Object[] { p.getId(),
						p.getName(), p.getHeadImg(), p.getType(),
						p.getAttribute(), courseDetail.getId() });
			}

			List<Lesson> lessonList = courseDetail.getLessonList();
			for (Lesson l : lessonList) {
				// Lesson rows are linked to their course the same way, through course_id.
				String insertLessonSql = "insert into lesson(number,url,is_toll,expense,subtitle,alt,align,course_id) values (?,?,?,?,?,?,?,?)";
				db.execSQL(insertLessonSql, new Object[] { l.getNumber(),
						l.getUrl(), l.getIs_toll(), l.getExpense(),
						l.getSubtitle(), l.getAlt(), l.getAlign(),
						courseDetail.getId() });
			}
		}
	}

	/**
	 * 从数据库获取课程
	 * @param context
	 * @param courseId
	 * @return
	 */
	
	public CourseDetail getCourseDetail(Context context,String courseId) {
		// Returns null when no detail row exists for courseId; otherwise only the first matching
		// row is read.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from coursedetail where course_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { courseId });
		if(cursor.getCount()<=0){
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String course_id = cursor.getString(cursor
				.getColumnIndex("course_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int c_id = cursor.getInt(cursor.getColumnIndex("c_id"));
		String pic = cursor.getString(cursor.getColumnIndex("pic"));
		String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String sub_title = cursor.getString(cursor.getColumnIndex("sub_title"));
		int is_expense = cursor.getInt(cursor.getColumnIndex("is_expense"));
		String c_title = cursor.getString(cursor.getColumnIndex("c_title"));
		int is_collect = cursor.getInt(cursor.getColumnIndex("is_collect"));
		// The course's own row count: the people query below takes over cursor.
		int rows = cursor.getCount();
		
		// 判断是否有人物表
		List<People> pList = new ArrayList<People>();
		if (rows > 0) {
			// People and lessons are loaded with separate queries keyed on the same courseId.
			String pSql = "select * from people where course_id=?";
			cursor = db.rawQuery(pSql,new String[]{courseId});
			while (cursor.moveToNext()) {
				String pId = cursor.getString(cursor.getColumnIndex("p_id"));
				String pName = cursor.getString(cursor.getColumnIndex("name"));
				System.out.println("name="+pName);
				String pHead = cursor.getString(cursor.getColumnIndex("head_img"));
				int pType = cursor.getInt(cursor.getColumnIndex("type"));
				int pAttr = cursor.getInt(cursor.getColumnIndex("attr"));
				People p = new People(pId,pName,pHead,pType,pAttr);
				pList.add(p);
			}
		}

		// 判断是否有lesson表
		List<Lesson> lessonList = new ArrayList<Lesson>();
		if (rows > 0) {
			String lSql = "select * from lesson where course_id=?";
			cursor = db.rawQuery(lSql,new String[]{courseId});
			while (cursor.moveToNext()) {
				int number = cursor.getInt(cursor.getColumnIndex("number"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int is_toll = cursor.getInt(cursor.getColumnIndex("is_toll"));
				double expense = cursor.getDouble(cursor.getColumnIndex("expense"));
				String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
				String alt = cursor.getString(cursor.getColumnIndex("alt"));
				int align = cursor.getInt(cursor.getColumnIndex("align"));
				Lesson lesson = new Lesson(number,url,is_toll,expense,subtitle,alt,align);
				lessonList.add(lesson);
			}
		}
		cursor.close();
		// The lists are empty, not null, when no people or lessons were stored.
		return new CourseDetail(course_id,title,c_id,pic,introduction,sub_title,type,is_expense,c_title,is_collect,pList,lessonList);
	}

	/**
	 * 获取省份地址
	 * @return
	 */
	public Items getProvince_City(String dbPath) {
		// Opens the database at dbPath, a different file from the one behind dbHelper.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		ArrayList<String> provinceList = new ArrayList<String>();
		ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
		Items items = new Items(provinceList,options2Items);

		// Provinces come ordered by ProSort, and the ProSort value itself serves as the key
		// matched against T_City.ProID.
		String sql = "select * from T_Province order by ProSort";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("ProName"));
			String id = cursor.getString(cursor.getColumnIndex("ProSort"));
			provinceList.add(name);

			// 开始获取对应的cities
			String sqlCity = "select * from T_City where ProID=?";
			Cursor cityCursor = db.rawQuery(sqlCity, new String[] { id });
			ArrayList<String> cityList = new ArrayList<String>();

			while (cityCursor.moveToNext()) {
				String cityName = cityCursor.getString(cityCursor
						.getColumnIndex("CityName"));
				cityList.add(cityName);
			}
			cityCursor.close();
			// Keeps the lists parallel: options2Items at index i holds the cities of the province
			// at provinceList index i, and a province without cities gets an empty list.
			options2Items.add(cityList);
		}
		cursor.close();
		return items;
	}
	
	/**
	 * 插入或更新log
	 * @param log
	 */
	public void insertOrUpdateLog(Context context,Log log) {
		// Flushes only when the row count is exactly 30. After a flush the table holds just the
		// row inserted below, so each batch sent contains 30 rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlSelect = "select * from log";
		Cursor cursor = db.rawQuery(sqlSelect, new String[] {});
		if (cursor.getCount() == 30) {
			// 获取log表的数据
			String json = getLogJson(context);
			String deleteSql = "delete from log";
			db.execSQL(deleteSql); //删除数据
			
			// send json to server
			Map<String, String> params = new HashMap<String, String>();
			params.put("recode_list", json);
			// The rows are already deleted whatever this request's outcome is, and the response
			// handler only parses and prints the returned code.
			HttpManager.post(context, "http://www.course-app.example/api/log", params,
					new VolleryListener(context, false) {
						@Override
						public void onResponse(String response) {
							super.onResponse(response);
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.optInt("code");
								System.out.println("code=" + code);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, 10000);		
		}
		// The network state, the stored device id and Build.DEVICE are taken at insert time from
		// the platform, not from the log object.
		String sql = "insert into log (mainnterface,currenttimestamp,leavetimestam,name,title,courseid,number,type,start_times,net_mode,uid,device) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql,
				new Object[] { log.getMainnterface(),
						log.getCurrenttimestamp(), log.getLeavetimestam(),
						log.getName(), log.getTitle(), log.getCourseId(),
						log.getNumber(), log.getType(), log.getStart_times() ,CheckNetState.getNetState(context),SharedUtils.getDeviceId(context),Build.DEVICE});
	}
	
	/**
	 * get log json
	 * @param context
	 * @return
	 */
	private String getLogJson(Context context) {
		// Turns every log row into a JSON object whose values are all strings. Some keys differ
		// from the column names: courseid goes out as "id" and the timestamps as
		// "currentTimeStamp" and "leaveTimeStam".
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		JSONArray arr = null;
		String sql = "select * from log";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		arr = new JSONArray();
		while (cursor.moveToNext()) {
			String mainnterface = cursor.getString(cursor
					.getColumnIndex("mainnterface"));
			long currenttimestamp = cursor.getLong(cursor
					.getColumnIndex("currenttimestamp"));
			long leavetimestam = cursor.getLong(cursor
					.getColumnIndex("leavetimestam"));
			// Timestamps are cut to their first ten digits, so 1234567890123 ms becomes
			// "1234567890".
			String currTime = getPhpTime(currenttimestamp);
			String leaveTime = getPhpTime(leavetimestam);
			
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String courseid = cursor.getString(cursor.getColumnIndex("courseid"));
			// A value of -1 is sent as 0, here and for number, type and uid; an empty uid becomes
			// "0" as well.
			if("-1".equals(courseid)){
				courseid = "0";
			}
			int number = cursor.getInt(cursor.getColumnIndex("number"));
			if(-1==number){
				number = 0;
			}
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			if(-1==type){
				type = 0;
			}
			int start_times = cursor.getInt(cursor
					.getColumnIndex("start_times"));
			
			int net_mode = cursor.getInt(cursor
					.getColumnIndex("net_mode"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			if("-1".equals(uid)||TextUtils.isEmpty(uid)){
				uid = "0";
			}
			String device = cursor.getString(cursor.getColumnIndex("device"));
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("mainnterface", mainnterface);
				obj.put("currentTimeStamp", currTime);
				obj.put("leaveTimeStam", leaveTime);
				obj.put("name", name);
				obj.put("title", title);
				obj.put("id", courseid);
				obj.put("number", String.valueOf(number));
				obj.put("type", String.valueOf(type));
				obj.put("start_times", String.valueOf(start_times));
				obj.put("net_mode", String.valueOf(net_mode));
				obj.put("uid", uid);
				obj.put("device", device);
				arr.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return arr.toString();
	}
	
	// millisecond timestamp to second timestamp (first 10 digits)
	private String getPhpTime(long currenttimestamp){
		String time="";
    	try {
    		// Values with fewer than ten digits make substring throw, which is caught, so for
    		// example 0 gives "".
    		time = String.valueOf(currenttimestamp).substring(0,10);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return time;
	}
	
	/**
	 * 保存缓存数据
	 * 
	 * @param response
	 */
	public void saveCache(String response, int type) {
		// Deleting before inserting keeps at most one cached row per type.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from cache where type=?",new Object[]{type});
		String sql = "insert into cache (type,content) values (?,?)";
		db.execSQL(sql, new Object[] { type, response });
	}

	/**
	 * 获取缓存数据
	 * 
	 * @return
	 */
	public String getCache(int type) {
		// Returns "" when nothing is cached for this type.
		String content="";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from cache where type=?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(type)});
		if (cursor.moveToFirst()) {
			content = cursor.getString(cursor.getColumnIndex("content"));
		} 
		cursor.close();
		return content;
	}
	
	/**
	 * 保存用户数据
	 * @param response
	 */
	public void saveUserInfo(String response) {
		// The user table is treated as a single row, replaced whole on each save.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from user", new Object[] {});
		String sql = "insert into user (content) values (?)";
		db.execSQL(sql, new Object[] { response });
	}
	
	/**
	 * 获取用户数据
	 * @return
	 */
	public String getUserInfo() {
		String content="";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from user";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		if (cursor.moveToFirst()) {
			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return content;
	}

	/**
	 * 清除登录信息
	 */
	public void clearUserInfo() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from user", new Object[] {});
	}

	/**
	 * 更新收藏状态
	 * @param is_collect
	 */
	public void updateCollect(String courseId, int is_collect) {
		// Accepts comma-separated ids: "3,7" updates courses 3 and 7. Only course details already
		// saved by createCourseDetail are affected.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(courseId.contains(",")){
			//有多个
			String[] ids = courseId.split(",");
			for(String id:ids){
				String sql = "update coursedetail set is_collect=? where course_id=?";
				db.execSQL(sql,new Object[]{is_collect,id});
			}
		}else{
			String sql = "update coursedetail set is_collect=? where course_id=?";
			db.execSQL(sql,new Object[]{is_collect,courseId});
		}
	}
	
	/**
	 * save recording item
	 * @param info
	 */
	public void saveRecordInfo(RecordInfo info) {
		// isEdit is stored as an integer column and read back by getRecordSection as is_edit == 1.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into record_info (file_path,title,sub_title,icon_url,is_edit,time,totle_time) values (?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { info.getFilePath(), info.getTitle(),info.getSubTitle(),info.getIconUrl(),info.isEdit(),info.getTime(),info.getTotalTime()});
	}
	
	/**
	 * get recording information
	 * @return
	 */
	public List<RecordSection> getRecordSection() {
		// Rows come newest first by time and are grouped into sections: consecutive rows with an
		// equal time share one section, so times 5, 5, 3 give two sections with two recordings and
		// one.
		List<RecordSection> sections = new ArrayList<RecordSection>();
		List<RecordInfo> infos = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from record_info order by time desc";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		long lastTime = 0;
		while (cursor.moveToNext()) {
			String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			File file = new File(filePath);
			// Rows whose file no longer exists stay in the table and are only left out of the
			// result.
			if(!file.exists()){
				//File is delete
				continue ;
			}
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			if (lastTime!=time) {
				RecordSection section = new RecordSection();
				section.setState(1);
				infos = new ArrayList<RecordInfo>();
				section.setInfos(infos);
				section.setTime(time);
				sections.add(section);
				lastTime = time;
			}
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String subTitle = cursor.getString(cursor.getColumnIndex("sub_title"));
			String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
			String totalTime = cursor.getString(cursor.getColumnIndex("totle_time"));
			boolean isEdit = cursor.getInt(cursor.getColumnIndex("is_edit")) == 1;
			RecordInfo info = new RecordInfo(filePath,title,subTitle,iconUrl,isEdit,time,totalTime);
			infos.add(info);
		}
		cursor.close();
		return sections;
	}
	
	/**
	 * update recorded information
	 * @param item
	 */
	public void updateRecordInfo(RecordInfo item) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "update record_info set title=?,sub_title=?"+"where file_path=?"; 
		// Rows are matched by file path, so a recording's path acts as its key here and in
		// deleteRecordInfo.
		db.execSQL(sql, new Object[] {item.getTitle(),item.getSubTitle(),item.getFilePath()});
	}
	
	/**
	 * delete recording By recordFilePath 
	 * @param recordFilePath
	 */
	public void deleteRecordInfo(String recordFilePath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from record_info where file_path=?"; 
		db.execSQL(sql, new Object[] {recordFilePath});
	}
	
	/**
	 * 获取音频时长
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String getAudioTime(Context context,String filePath) {
		// MediaPlayer.create prepares the file synchronously; the player is released right after
		// the duration is read.
		MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
		int time = player.getDuration();
		player.release();
		// Formats the duration as minutes and seconds at zero offset: 65000 ms gives "01:05".
		// Minutes roll over at one hour, so 3725000 ms gives "02:05".
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		String hms = formatter.format(new Date(time));
		System.out.println("getAudioTime:"+hms);
		return hms;
	}
	
	/**
	 * 获取音频时长
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getAudioTimeFromUrl(Context context,String url) {
		MediaPlayer player = new MediaPlayer();
		try {
			// A failure to set or prepare the source is only printed, and the method still goes on
			// to read a duration.
			player.setDataSource(context, Uri.parse(url));
			// prepare() is synchronous, so the calling thread waits until the stream at the URL
			// has been opened.
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int time = player.getDuration();
		player.release();
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		String hms = formatter.format(new Date(time));
		System.out.println("getAudioTime:"+hms);
		return hms;
	}
	
	/**
	 * 获取音频时长
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String getAudioSec(Context context,String filePath) {
		// Returns the raw duration in milliseconds as a decimal string: 65000 gives "65000",
		// without any mm:ss formatting.
		MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(filePath)));
		int time = player.getDuration();
		player.release();
		System.out.println("getAudioTime:"+time);
		return time+"";
	}
}
