/*
 * Exercises the Dao against Robolectric's SQLite and shadow media player: playlist order with
 * wrap-around, the upload of usage logs to a local ApiServer once thirty rows pile up, grouping of
 * saved recordings into sections, course details, upgrading a version-1 database, the audio-length
 * helpers and the per-type cache. Each test resets Singletons and takes its Dao from getInstance
 * in setUp.
 */
package com.music.app.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.gson.JsonObject;
import com.music.app.Singletons;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Lesson;
import com.music.app.domain.Log;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.domain.RecordInfo;
import com.music.app.domain.RecordSection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private Context context;
	private Dao dao;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
		dao = Dao.getInstance(context);
	}

	/**
	 * Fields other than the id are derived from it or left empty; only the id matters to the
	 * assertions.
	 */
	private PlayList course(String id) {
		return new PlayList(id, "img" + id, "title" + id, "", "", "", "");
	}

	@Test
	public void playListStepsNewestFirstAndWraps() throws Exception {
		for (String id : new String[] { "1", "2", "3" }) {
			dao.saveCourse(course(id));
			// The pause puts each save at a later moment than the one before, so the newest-first
			// order the assertions rely on is unambiguous.
			Thread.sleep(5);
		}
		// newest first: 3, 2, 1
		assertEquals("2", dao.getNextCourseId("3"));
		// From the oldest entry, "1", next wraps to the newest, "3"; previous from the newest
		// wraps back to "1".
		assertEquals("3", dao.getNextCourseId("1"));
		assertEquals("1", dao.getPreviousCourseId("3"));
		// An id not in the playlist yields the first entry.
		assertEquals("3", dao.getNextCourseId("9"));
		// Saving an id that is already listed moves it to the front.
		dao.saveCourse(course("1"));
		assertEquals("1", dao.getPlayList().get(0).getCourseId());
		// Fresh PlayList objects are passed, so deletion goes by their ids rather than by
		// identity; one of the three entries is left.
		dao.deletePlayList(Arrays.asList(course("1"), course("2")));
		assertEquals(1, dao.getPlayList().size());
	}

	@Test
	public void thirtyUsageRowsReachTheServerBeforeTheNextOneIsKept() throws Exception {
		ApiServer server = ApiServer.start();
		try {
			for (int i = 0; i < 31; i++) {
				// Thirty-one rows numbered 0 to 30; only the first carries "-1" in the fifth
				// place, the rest "5".
				dao.insertOrUpdateLog(context, new Log(7, 1700000000123L, 1700000001123L, "t", i == 0 ? "-1" : "5", i, 1));
			}
			// Polls up to 100 times at 50 ms (5 s), idling the main looper so posted work runs,
			// until the server holds thirty rows.
			for (int i = 0; i < 100 && server.logs().size() < 30; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			List<JsonObject> rows = server.logs();
			assertEquals(30, rows.size());
			// The first row, built with "-1", reaches the server with id "0".
			assertEquals("0", rows.get(0).get("id").getAsString());
			// The millisecond start 1700000000123 is sent as whole seconds, 1700000000.
			assertEquals("1700000000", rows.get(1).get("currentTimeStamp").getAsString());
			assertEquals("29", rows.get(29).get("number").getAsString());
			// Once the first thirty rows are sent, only the thirty-first, number 30, is left in
			// the log table.
			Cursor cursor = new DBHelper(context).getReadableDatabase().rawQuery("select number from log", null);
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(30, cursor.getInt(0));
			cursor.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void recordsOfOneTimeShareASectionAndMissingFilesAreSkipped() throws Exception {
		File a = File.createTempFile("rec", ".amr");
		File b = File.createTempFile("rec", ".amr");
		dao.saveRecordInfo(new RecordInfo(a.getPath(), "A", "", null, false, 200, "00:01"));
		dao.saveRecordInfo(new RecordInfo(b.getPath(), "B", "", null, false, 200, "00:01"));
		dao.saveRecordInfo(new RecordInfo(a.getPath(), "C", "", null, false, 100, "00:01"));
		// A and B share time 200 and C has 100; D points at a file that doesn't exist.
		dao.saveRecordInfo(new RecordInfo("/nowhere.amr", "D", "", null, false, 50, "00:01"));
		List<RecordSection> sections = dao.getRecordSection();
		// D is dropped, leaving the 200 section with A and B first and the 100 section with C
		// second.
		assertEquals(2, sections.size());
		assertEquals(2, sections.get(0).getInfos().size());
		assertEquals(100, sections.get(1).getTime());
	}

	@Test
	public void aCourseOfNoPersonKeepsItsLessons() {
		// An empty people list must not stop the lesson list from being stored and read back.
		dao.createCourseDetail(new CourseDetail("112", "合唱指挥基础", 1, "", "", "", 1, 1, "", 0, new ArrayList<People>(),
				Arrays.asList(new Lesson(1, "/media/audio/112.wav", 0, 0, "", "", 0))));
		assertEquals("/media/audio/112.wav", dao.getCourseDetail(context, "112").getLessonList().get(0).getUrl());
	}

	@Test
	public void anInstallOfTheFirstSchemaGainsTheLaterTables() throws Exception {
		// Creates music.db by hand at version 1 with only a playlist table, so the helper has to
		// bring that file up to its current schema.
		SQLiteDatabase old = context.openOrCreateDatabase("music.db", 0, null);
		old.execSQL("create table playlist(_id integer PRIMARY KEY AUTOINCREMENT,course_id char)");
		old.setVersion(1);
		old.close();
		// These calls work only if the upgrade added the cache and record tables, including the
		// total time read back below.
		dao.saveCache("kept", 1);
		assertEquals("kept", dao.getCache(1));
		File a = File.createTempFile("rec", ".amr");
		dao.saveRecordInfo(new RecordInfo(a.getPath(), "A", "", null, false, 200, "00:01"));
		assertEquals("00:01", dao.getRecordSection().get(0).getInfos().get(0).getTotalTime());
	}

	@Test
	public void audioLengthsAreReadAndTheirPlayersReleased() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer the shadow creates is collected so its final state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every source reports 125000 ms: 125 s formats as 02:05, and getAudioSec returns the raw
		// "125000".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
		String clip = File.createTempFile("rec", ".amr").getPath();
		assertEquals("02:05", Dao.getAudioTime(context, clip));
		assertEquals("125000", Dao.getAudioSec(context, clip));
		assertEquals("02:05", Dao.getAudioTimeFromUrl(context, "http://www.open-lessons.example/media/audio/review1.wav"));
		// One player per call, each left in END, meaning release() was called on it.
		assertEquals(3, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void cacheKeepsOneRowPerType() {
		// A second save of type 1 replaces the first; a type never saved reads as the empty
		// string.
		dao.saveCache("old", 1);
		dao.saveCache("new", 1);
		dao.saveCache("other", 2);
		assertEquals("new", dao.getCache(1));
		assertEquals("", dao.getCache(3));
	}
}
