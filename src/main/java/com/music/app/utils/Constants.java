/*
 * Shared configuration values plus static helpers used across the app: screen metrics and dp/px
 * conversion, JSON parsing of server responses into course, people and recording models, byte-size
 * and duration formatting, and small file and keyboard utilities. PermitCode is mutable global
 * state that HttpManager fills in and sends as a header with both of its request types. Each
 * parser builds fresh model objects and reads fields with opt* calls, so missing keys become empty
 * strings, zero or NaN instead of throwing.
 */
package com.music.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.music.app.domain.Course;
import com.music.app.domain.FavoriteCourse;
import com.music.app.domain.FavoritePeople;
import com.music.app.domain.People;
import com.music.app.domain.RecordInfo;
import com.music.app.domain.RecordSection;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Constants {
	/**
	 * Starts empty and is loaded from SharedPreferences by HttpManager.init while it is still
	 * empty.
	 */
	public static String PermitCode = "";
	public static final String BASE_URL = "http://www.app-host.example/api/";
	public static final String OFFICIAL_WEBSITE = "http://www.app-host.example"; 
	/**
	 * Evaluated once when the class loads, from the external storage root.
	 */
	public static String DESTURI = Environment.getExternalStorageDirectory().getPath() + File.separator + "music";

	public static final int LOG_INTERFACE_1 = 1;
	public static final int LOG_INTERFACE_2 = 2;
	public static final int LOG_INTERFACE_3 = 3;
	public static final int LOG_INTERFACE_4 = 4;
	public static final int LOG_INTERFACE_5 = 5;
	public static final int LOG_INTERFACE_6 = 6;
	public static final int LOG_INTERFACE_7 = 7;
	public static final int LOG_INTERFACE_8 = 8;
	public static final int LOG_INTERFACE_9 = 9;
	public static final int LOG_INTERFACE_10 = 10;
	public static final int LOG_INTERFACE_11 = 11;
	public static final int LOG_INTERFACE_12 = 12;//用户个人中心
	public static final int LOG_INTERFACE_13 = 13;//课程详情页
	public static final int LOG_INTERFACE_14 = 14;//课程详情页
	public static final int LOG_INTERFACE_15 = 15;//我的传记
	public static final int LOG_INTERFACE_16 = 16;//全部课程，专题，讲座
	public static final int LOG_INTERFACE_17 = 17;//用户个人中心关注
	public static final int LOG_INTERFACE_18 = 18;
	public static final int LOG_INTERFACE_19 = 19;
	public static final int LOG_INTERFACE_20 = 20;
	public static final int LOG_INTERFACE_21 = 21;
	public static final int LOG_INTERFACE_22 = 22;
	public static final int LOG_INTERFACE_23 = 23;
	public static final int LOG_INTERFACE_24 = 24;
	public static final int LOG_INTERFACE_25 = 25;
	public static final int LOG_INTERFACE_26 = 26;
	public static final int LOG_INTERFACE_27 = 27;
	public static final int LOG_INTERFACE_28 = 28;
	public static final int LOG_INTERFACE_29 = 29;
	public static final int LOG_INTERFACE_30 = 30;
	public static final int LOG_INTERFACE_31 = 31;
	public static final int LOG_INTERFACE_32 = 32;
	public static final int LOG_INTERFACE_33 = 33;
	
	public static int TYPE_COURSE = 1;
	public static int TYPE_WORKS = 2;
	/**
	 * Value 0 is the requestType that parseCourse treats as "add every course".
	 */
	public static int TYPE_ALL = 0;
	
	/**
	 * 获取屏幕宽度尺寸
	 */
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	/**
	 * 获取屏幕高度尺寸
	 */
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {

		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 10.3 dp is
		// 20.6 + 0.5 = 21.1, giving 21.
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */

	public static int px2dip(Context context, float pxValue) {

		float scale = context.getResources().getDisplayMetrics().density;

		// Same nearest-value rounding in the other direction: at density 2.0, 41 px gives 20.5 +
		// 0.5 = 21 dp.
		return (int) (pxValue / scale + 0.5f);

	}
	/**
	 * 处理后台返回的课程数据
	 * @param courseArr
	 * @param requestType
	 * @return
	 */
	public static List<Course> parseCourse(JSONArray courseArr, int requestType) {
		List<Course> datas = new ArrayList<Course>();
		if(courseArr != null){
			for(int i=0;i<courseArr.length();i++){
				JSONObject courseObj = courseArr.optJSONObject(i);
				String fid = courseObj.optString("fid");
				String id = courseObj.optString("id");
				String title = courseObj.optString("title");
				int c_id = courseObj.optInt("c_id");
				String pic = courseObj.optString("pic");
				int type = courseObj.optInt("type");
				String sub_title = courseObj.optString("sub_title");
				int is_expense = courseObj.optInt("is_expense");
				String c_title = courseObj.optString("c_title");
				String type_name = courseObj.optString("type_name");
				String url = courseObj.optString("url");
				String pic_lesson = courseObj.optString("pic_lesson");
				int type_l = courseObj.optInt("type_l");
				
				// Each course's nested "people" array becomes People objects built with 1 as their
				// last argument; a missing array leaves the list empty.
				JSONArray peopleArr = courseObj.optJSONArray("people");
				List<People> peopleList = new ArrayList<People>();
				if(peopleArr != null){
					for(int j=0;j<peopleArr.length();j++){
						JSONObject peopleObj = peopleArr.optJSONObject(j);
						String peopleId = peopleObj.optString("id");
						String head = peopleObj.optString("head");
						String name = peopleObj.optString("name");
						int peopleType = peopleObj.optInt("type");
						People people = new People(peopleId,name,head,peopleType,1);
						peopleList.add(people);
					}					
				}
				
				FavoriteCourse course = new FavoriteCourse(fid,id,title,c_id,pic,type,sub_title,is_expense,c_title,type_name,url,pic_lesson,type_l,peopleList);
				// With requestType 0 the course is added at this step.
				if(requestType == 0){
					datas.add(course);
				}
				// A course is also added when its own type equals requestType.
				if(type == requestType){
					datas.add(course);
				}
				
			}
			// An empty list, never null, comes back when courseArr is null.
			return datas;
		}else{
			return datas;
		}
	}
	
	/**
	 * 处理后台返回的人物数据
	 * @param peopleArr
	 * @param requestType
	 * @return
	 */
	public static List<People> parsePeople(JSONArray peopleArr, int requestType) {
		List<People> datas = new ArrayList<People>();
		if(peopleArr != null){
			for(int j=0;j<peopleArr.length();j++){
				JSONObject peopleObj = peopleArr.optJSONObject(j);
				String fid = peopleObj.optString("fid");
				String peopleId = peopleObj.optString("id");
				String head = peopleObj.optString("head");
				String name = peopleObj.optString("name");
				int peopleType = peopleObj.optInt("type");
				int attribute = peopleObj.optInt("attribute");
				// Each entry is stored as a FavoritePeople, carrying the favourite id fid and the
				// attribute field.
				People people = new FavoritePeople(fid,peopleId, name,head, peopleType,attribute);	
				
				datas.add(people);
			}	
			return datas;
		}else{
			return datas;
		}
		
	}
	
	public static void hideSoftInput(Activity activity){
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isAcceptingText()) 
		     inputMethodManager.hideSoftInputFromWindow(
		      activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	/**
	 * byte(字节)根据长度转成kb(千字节)和mb(兆字节) 
	 * @param bytes
	 * @return 
	 */
	public static String bytes2kb(long bytes) { 
		BigDecimal filesize = new BigDecimal(bytes); 
		BigDecimal megabyte = new BigDecimal(1024 * 1024); 
		// Division rounds up to two decimals; 3,145,728 bytes gives exactly 3.0 and returns
		// "3.0MB".
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP) 
				.floatValue(); 
		// Exactly 1 MB is not greater than 1, so 1,048,576 bytes falls through and returns
		// "1024.0KB".
		if (returnValue > 1) 
			return (returnValue + "MB"); 
		BigDecimal kilobyte = new BigDecimal(1024); 
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP) 
				.floatValue(); 
		// Sizes under 10 KB are reported as zero: 5000 bytes gives 4.89 (rounded up) and so
		// "0.0KB".
		if(returnValue < 10){
			returnValue = 0.00f;
		}
		return (returnValue + "KB"); 
	}
	
	//获取应用程序版本（versionName）
	public static String getPackageVersionCode(Context context) { 
	    String versionCode="1";	
	    try { 
	    	// 获取packagemanager的实例
	        PackageInfo packageInfo = context.getApplicationContext().getPackageManager() 
	            .getPackageInfo(context.getPackageName(), 0); 
	        // Returns the version name, falling back to "1" if the package lookup fails.
	        versionCode = packageInfo.versionName; 
	    } catch (PackageManager.NameNotFoundException e) { 
	        e.printStackTrace(); 
	    } 
	    return versionCode; 
	} 
	
	public static List<RecordSection> parseRecord(List<RecordSection> records,
			JSONObject obj) {
		JSONArray arr = obj.optJSONArray("result");
		if(arr == null){
			// Without a "result" array the caller's list itself is returned; otherwise a new list
			// is built.
			return records;
		}else{
			List<RecordSection> sections = new ArrayList<RecordSection>();
			// Existing sections are copied first, so new records are appended after them.
			for(RecordSection s:records){
				sections.add(s);
			}
			List<RecordInfo> infos = null;
			long lastTime = -1;
			for(int i=0;i<arr.length();i++){
				JSONObject rObj = arr.optJSONObject(i);
				// Entries carrying an "is_ok" key are skipped.
				if(!rObj.has("is_ok")){
					String id = rObj.optString("id");
					String title = rObj.optString("title");
					String mp3_url = rObj.optString("mp3_url");
					String notes = rObj.optString("notes");
					int status = rObj.optInt("status");
					int type = rObj.optInt("type");
					String day = rObj.optString("day");
					// rec_time comes in seconds and is stored in milliseconds.
					long time = rObj.optLong("rec_time")*1000;
					long duration = rObj.optLong("time");
					String share_url = rObj.optString("url");
					double score = rObj.optDouble("score");
					// 录制时间不同则新建一个分组
					if(lastTime != time){
						RecordSection section = new RecordSection();
						section.setState(2);
						infos = new ArrayList<RecordInfo>();
						section.setInfos(infos);
						section.setTime(time);
						sections.add(section);
						
						lastTime = time;
					}
					// The record is added to the section opened most recently, using duration
					// formatted as "mm:ss".
					RecordInfo info = new RecordInfo(mp3_url, title, notes, "", false,time, getShowTime(duration));
					info.setLinkId(id);
					info.setShareUrl(share_url);
					info.setUpload(true);
					info.setStatus(status == 1);
					info.setScore(score);
					infos.add(info);
				}
			}
			return sections;
		}
	}
	/**
	 * 根据毫秒转成mm分ss秒
	 * @param duration
	 * @return
	 */
	private static String getShowTime(long duration){
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
		// No time zone is set, so the default one is used; in a zone with a whole-hour offset
		// 95000 ms gives "01:35".
		return formatter.format(new Date(duration));
	}
	
	public static void deleteFile(String delete_path){
		// A null or empty path does nothing; the result of delete is ignored.
		if(!TextUtils.isEmpty(delete_path)){
			File file = new File(delete_path);
			file.delete();
		}
	}
	
	
}
