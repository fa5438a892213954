/*
 * Checks the JSON parsers in Constants: parseCourse filters entries by type and joins their
 * people's names, and parseRecord appends uploaded recordings, grouped by recording time, after
 * the local sections it is given.
 */
package com.music.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.music.app.domain.Course;
import com.music.app.domain.FavoriteCourse;
import com.music.app.domain.RecordSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void parseCourseKeepsTheRequestedTypeWithItsPeople() throws Exception {
		JSONArray arr = new JSONArray("[{fid:'f1',id:'1',title:'A',type:1,people:[{id:'p',name:'Li',head:'h'},{id:'q',name:'Wang'}]},"
				+ "{fid:'f2',id:'2',title:'B',type:2}]");
		// Only the type-1 entry survives, parsed as a FavoriteCourse keeping its fid; names join
		// with a space even when a person lacks a head field.
		List<Course> courses = Constants.parseCourse(arr, Constants.TYPE_COURSE);
		assertEquals(1, courses.size());
		assertEquals("f1", ((FavoriteCourse) courses.get(0)).getFid());
		assertEquals("Li Wang", courses.get(0).getPeopleName());
		assertEquals(2, Constants.parseCourse(arr, Constants.TYPE_ALL).size());
		// A null array gives an empty list instead of failing.
		assertTrue(Constants.parseCourse(null, 0).isEmpty());
	}

	@Test
	public void parseRecordGroupsUploadsByTimeAfterTheLocalSections() throws Exception {
		List<RecordSection> local = new ArrayList<RecordSection>();
		local.add(new RecordSection());
		// Entries 7 and 8 share rec_time 1700000000 and form one section; the is_ok entry has no
		// id and adds none; 9 forms the third.
		JSONObject reply = new JSONObject("{result:[{id:'7',title:'a',rec_time:1700000000,time:65000,status:1,url:'s7'},"
				+ "{id:'8',title:'b',rec_time:1700000000},{is_ok:1},{id:'9',title:'c',rec_time:1600000000}]}");
		List<RecordSection> sections = Constants.parseRecord(local, reply);
		assertEquals(3, sections.size());
		assertSame(local.get(0), sections.get(0));
		assertEquals(2, sections.get(1).getInfos().size());
		assertEquals(2, sections.get(1).getState());
		// Seconds become milliseconds: 1700000000 × 1000.
		assertEquals(1700000000000L, sections.get(1).getTime());
		assertEquals("7", sections.get(1).getInfos().get(0).getLinkId());
		// Entries from the reply count as uploaded, and status 1 sets the status flag.
		assertTrue(sections.get(1).getInfos().get(0).isUpload());
		assertTrue(sections.get(1).getInfos().get(0).isStatus());
		// A reply without a result array hands back the very list passed in.
		assertSame(local, Constants.parseRecord(local, new JSONObject("{code:0}")));
	}
}
