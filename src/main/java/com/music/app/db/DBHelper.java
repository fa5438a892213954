/*
 * Creates and migrates the app's SQLite database, music.db, at schema version 5. onCreate builds
 * all nine tables in their current layout for a fresh install. onUpgrade brings an older database
 * forward by running, in ascending order, every step above the stored version, so a version-1
 * database gets each step.
 */
package com.music.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	 static String DATABASE_NAME = "music.db";
	public DBHelper(Context context) {
		// Raising this number makes Android call onUpgrade on existing installs, so a new table or
		// column must be added both to onCreate and as a new step in onUpgrade.
		super(context, DATABASE_NAME, null, 5);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String courseDetailTab = "create table coursedetail(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "course_id char," + "title char,"
				+ "c_id integer," + "pic char,"
				+ "introduction varchar," + "type integer,"
				+ "sub_title char," + "is_expense integer,"
				+ "c_title char," + "is_collect integer" + ")";

		String peopleTab = "create table people(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "p_id char," + "name char,"
				+ "head_img varchar," + "type integer,"
				+ "attr integer," + "course_id char" + ")";

		String lessonTab = "create table lesson(_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "number integer,"
				+ "url varchar," + "is_toll integer,"
				+ "expense double," + "subtitle varchar,"
				+ "alt char," + "align integer,"
				+ "course_id char" + ")";
		
		String playListTab = "create table playlist(_id integer PRIMARY KEY AUTOINCREMENT," +
				"course_id char,title char,img varchar,sub_title varchar," +
				"introducation varchar,people_head varchar,people_name varchar,update_time long)";
		//播放记录数据
		String record = "create table playrecord(_id integer PRIMARY KEY AUTOINCREMENT," +
				"course_id char,title char,img varchar,sub_title varchar," +
				"introducation varchar,people_head varchar,people_name varchar,update_time long)";
		
		/**
		 * 针对log日志
		 */
		String logSql = "create table log(_id integer PRIMARY KEY AUTOINCREMENT,mainnterface integer," +
				"currenttimestamp varchar,leavetimestam varchar,name varchar,title varchar,courseid varchar," +
				"number varchar,type integer,start_times integer,net_mode integer,uid varchar,device varchar)";
		
		//缓存功能和用户信息表
		String cache = "create table cache(_id integer PRIMARY KEY AUTOINCREMENT,type integer,content varchar)";
		String user = "create table user(_id integer PRIMARY KEY AUTOINCREMENT,content varchar)";
	//录报音信息缓存
		String recordInfList = "create table record_info(_id integer PRIMARY KEY AUTOINCREMENT,file_path varchar," +
				"title varchar,sub_title varchar,icon_url varchar,is_edit integer,time varchar,totle_time varchar,share_url varchar," +
				"is_upload integer,link_id varchar)";
		

		// No statement declares a foreign key, so the order of creation carries no constraint.
		db.execSQL(courseDetailTab);
		db.execSQL(peopleTab);
		db.execSQL(lessonTab);
		db.execSQL(playListTab);
		db.execSQL(record);
		db.execSQL(logSql);
		db.execSQL(cache);
		db.execSQL(user);
		db.execSQL(recordInfList);
		System.out.println("建库成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step is a separate if rather than an else-if, so an upgrade from version 2 runs the
		// version 3, 4 and 5 steps in turn.
		if (oldVersion < 2) {
			String logSql = "create table log(_id integer PRIMARY KEY AUTOINCREMENT,mainnterface integer," +
					"currenttimestamp varchar,leavetimestam varchar,name varchar,title varchar,courseid varchar," +
					"number varchar,type integer,start_times integer,net_mode integer,uid varchar,device varchar)";
			// This must match the log layout in onCreate, or upgraded and fresh installs end up
			// with different tables.
			db.execSQL(logSql);
		}
		if (oldVersion < 3) {
			String cache = "create table cache(_id integer PRIMARY KEY AUTOINCREMENT,type integer,content varchar)";
			String user = "create table user(_id integer PRIMARY KEY AUTOINCREMENT,content varchar)";
			db.execSQL(cache);
			db.execSQL(user);
		}
		if (oldVersion < 4) {
			// This version 4 layout has no totle_time column. The branch below adds it.
			String recordInfList = "create table record_info(_id integer PRIMARY KEY AUTOINCREMENT,file_path varchar," +
					"title varchar,sub_title varchar,icon_url varchar,is_edit integer,time varchar,share_url varchar," +
					"is_upload integer,link_id varchar)";
			// The version-5 step runs right after this one in the same upgrade, so a table created
			// here ends up with the same columns as the onCreate layout.
			db.execSQL(recordInfList);
		}
		// ALTER TABLE ADD leaves totle_time null on existing rows.
		if(oldVersion<5){
			db.execSQL("alter table record_info add totle_time varchar");
		}
	}

}
