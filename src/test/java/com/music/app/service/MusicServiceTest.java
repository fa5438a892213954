/*
 * Builds MusicService with Robolectric and checks two behaviours: next() onto a course whose
 * detail lists no lessons leaves nothing playing, and destroying the service abandons audio focus
 * with the same listener it requested focus with.
 */
package com.music.app.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.music.app.Singletons;
import com.music.app.db.Dao;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Lesson;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.utils.SharedUtils;

import java.util.ArrayList;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aNextCourseWithoutLessonsPlaysNothing() {
		Dao dao = Dao.getInstance(context);
		dao.saveCourse(new PlayList("101", "", "古典音乐入门", "", "", "", ""));
		dao.saveCourse(new PlayList("112", "", "合唱指挥基础", "", "", "", ""));
		dao.createCourseDetail(new CourseDetail("112", "合唱指挥基础", 1, "", "", "", 1, 1, "", 0, new ArrayList<People>(),
				new ArrayList<Lesson>()));
		// With 101 saved first and 112 last the list runs 112 then 101, so stepping on from 101
		// wraps to 112, whose detail has no lessons.
		SharedUtils.savePlayingCourseId(context, "101");
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		service.next();
		// Lets anything next() posted to the main looper run before isPlaying is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isPlaying());
	}

	@Test
	public void aDestroyedServiceGivesUpTheAudioFocus() throws Exception {
		// Stopped in finally so the server shuts down even when an assertion fails.
		ApiServer server = ApiServer.start();
		try {
			ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
			controller.get().play("101", "http://www.open-lessons.example/media/audio/101.wav", "1", "古典音乐入门");
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The listener from the focus request made by play; assertSame below needs that
			// identical object back on abandon.
			AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
			controller.destroy();
			assertSame(listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
		} finally {
			server.stop();
		}
	}
}
