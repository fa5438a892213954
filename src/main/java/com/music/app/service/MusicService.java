/*
 * Plays course audio in a foreground service through the shared LibVLC player, and reports player
 * events to one client Handler. play and rePlay use a local file named after the course title when
 * it exists, or else stream the given path. They then save the course id through SharedUtils and
 * post a play record. onStartCommand routes LibVLC events to mVlcHandler, which turns them into
 * MSG_* messages. When a track ends and no player activity is in front, next looks up the
 * following course in Dao, fetching and caching it over HTTP when needed, and plays its first
 * lesson.
 */
package com.music.app.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.music.app.activity.PlayActivity;
import com.music.app.db.Dao;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Lesson;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;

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
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.vlc.util.VLCInstance;

/**
 * Bound and started service that plays course audio through the shared LibVLC instance. Clients
 * bind to get this object, then pass a Handler to setHandler to receive MSG_* updates. When a
 * track ends and no player screen is on top, the service moves on to the next course by itself.
 */
public class MusicService extends Service
{
	/**
	 * Message.what values sent to the Handler given to setHandler; MSG_UPDATE carries position
	 * data in its Bundle and MSG_START carries total_time.
	 */
	public static final int MSG_BUFFERING = 0;

	public static final int MSG_START = 1;

	public static final int MSG_PAUSE = 2;

	public static final int MSG_UPDATE = 3;

	public static final int MSG_COMPLETE = 4;

	public static final int MSG_STOP = 5;

	/**
	 * Action broadcast on every MediaPlayerPlaying event.
	 */
	public static final String ACTION_PLAY ="action_play";

    /**
     * Action broadcast by next when no following course exists and playback has been stopped.
     */
    public  static final String ACTION_STOP ="action_stop";
	
	/**
	 * Stays null if getLibVlcInstance throws in onCreate, and is set to null again in onDestroy.
	 */
	private LibVLC mMediaPlayer;

	/**
	 * One Binder is handed to every onBind; clients call getService on it to reach this instance.
	 */
	private MusicControl control = new MusicControl();

	private AudioManager mAudioManager;
	/**
	 * The same listener object goes to requestAudioFocus and abandonAudioFocus, so onDestroy gives
	 * up the focus that play requested.
	 */
	private MusicAudioFocusListener mAudioFocusListener;
	/**
	 * Created once and reused across start commands, then unregistered in onDestroy.
	 */
	CommandReceiver cmdReceiver;
	/**
	 * Set only when a transient focus loss paused playback, so a later gain resumes only a pause
	 * the service made itself, not a user pause.
	 */
	boolean mPausedByTransientLossOfFocus;

	@Override
	public IBinder onBind(Intent intent)
	{
		return control;
	}

	@Override
	public void onCreate()
	{
		try
		{
			// The audio manager and focus listener are set before the LibVLC call, so a
			// LibVlcException leaves them usable and only the player stays null.
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioFocusListener = new MusicAudioFocusListener();
			mMediaPlayer = VLCInstance.getLibVlcInstance(); 
			mMediaPlayer.setHardwareAcceleration(LibVLC.HW_ACCELERATION_FULL);
		}
		catch (LibVlcException e)
		{
			e.printStackTrace();
		}
		super.onCreate();
		
		
	}

	/**
	 * Pauses on any focus loss and resumes on regaining focus only after a transient loss.
	 */
	class MusicAudioFocusListener implements AudioManager.OnAudioFocusChangeListener
	{
		public void onAudioFocusChange(int focusChange)
		{
			switch (focusChange)
			{
				// Both transient cases pause; ducking is not used.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					if (isPlaying()) {
						mPausedByTransientLossOfFocus = true;
						pauseOrContinue();
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					if (!isPlaying() && mPausedByTransientLossOfFocus)
					{
						mPausedByTransientLossOfFocus = false;
						pauseOrContinue();
					}
					break;
				// A permanent loss clears the flag, so a later gain does not resume playback.
				case AudioManager.AUDIOFOCUS_LOSS:
					mPausedByTransientLossOfFocus = false;
					if (isPlaying()){
						pauseOrContinue();
					}
					break;
				default:
					break;
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if (cmdReceiver== null){
			cmdReceiver = new CommandReceiver();
		}

		// A broadcast with the action stop_play_music reaches CommandReceiver, which stops
		// playback and the service.
		IntentFilter commandFilter = new IntentFilter();

		commandFilter.addAction("stop_play_music");
		registerReceiver(cmdReceiver, commandFilter);
		// A notification with the ongoing and no-clear flags is passed to startForeground with id
		// 1.
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1, notification);
		// Sends events from the singleton LibVLC EventHandler to mVlcHandler.
		EventHandler em = EventHandler.getInstance();
		em.setHandler(mVlcHandler);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY; 
	}

	/**
	 * Starts playback only for a different course, or when the player is neither playing nor
	 * paused. A repeat call for course "12" while "12" is in state 3 does nothing, so playback
	 * does not restart from the beginning.
	 */
	public void play(String courseId, String mediaPath, String number, String title)
	{
		// The saved id is dereferenced with equals, so getPlayingCourseId has to return a non-null
		// value.
		final String playingCourseId = SharedUtils.getPlayingCourseId(this);
		final int state = mMediaPlayer.getPlayerState();
		// 3 = playing, 4 = paused
		if (!playingCourseId.equals(courseId) || (state != 3 && state != 4))
		{
		    if (!TextUtils.isEmpty(title)){
		        // Downloaded audio is looked up as the title plus ".mpd" under Constants.DESTURI;
		        // when found, it plays with no network check.
		        File local = new File(Constants.DESTURI, title+ ".mpd");
		        if (local.exists()){
		            Media m = new Media(mMediaPlayer, LibVLC.PathToURI(local.getAbsolutePath()));
		            // The player's media list is emptied and given only this file, so playIndex(0)
		            // plays it.
		            MediaList list = mMediaPlayer.getMediaList();
		            list.clear();
		            list.add(m);
		            mMediaPlayer.playIndex(0);
		            SharedUtils.savePlayingCourseId(this, courseId);
		        }else{
		        	// When CheckNetState reports 3, the stream is not tried: a toast is shown and
		        	// the player is stopped, with no id saved and no record posted.
		        	if (CheckNetState.getNetState(this) == 3){
		        		Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
		        		stop();
		        		return;
		        	}
		        	 // Focus is requested before streaming so the focus listener receives later
		        	 // focus changes.
		        	 mAudioManager.requestAudioFocus(mAudioFocusListener , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		            mMediaPlayer.playMRL(mediaPath);
		            SharedUtils.savePlayingCourseId(this, courseId);
		        }
		    }else{
		    	if (CheckNetState.getNetState(this) == 3){
	        		Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
	        		stop();
	        		return;
	        	}
		    	 mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		        mMediaPlayer.playMRL(mediaPath);
		        SharedUtils.savePlayingCourseId(this, courseId);
		    }
			// Reached after both the local and the streamed start; the early returns above skip
			// the record.
			uploadPlayRecord(courseId, number);
		}
	}

	/**
	 * Does nothing unless the player is playing.
	 */
	public void pause()
	{
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
	}

	public void continuePlay()
	{
		mMediaPlayer.play();
	}

	@Override
	public void onDestroy()
	{
		// cmdReceiver is only created in onStartCommand, so it is unregistered only if a start
		// command ran.
		if (cmdReceiver != null){
			unregisterReceiver(cmdReceiver);
		}
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		super.onDestroy();
		System.out.println("MusicService onDestroy...");
		// Stops the player and clears the event handler, so no further LibVLC events reach
		// mVlcHandler.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer = null;
			EventHandler.getInstance().clearHandler();
		}
	}

	/**
	 * progress is a percentage turned into a LibVLC position fraction: 25 becomes 0.25. This
	 * matches the current value in MSG_UPDATE, which is the position times 100.
	 */
	public void seekTo(int progress)
	{
		if (mMediaPlayer != null)
		{
			float pos = (float) progress / 100;
			mMediaPlayer.setPosition(pos);
		}
	}

	/**
	 * Toggles on the current state; the focus listener checks isPlaying before calling it, so each
	 * case goes in one direction only.
	 */
	public void pauseOrContinue()
	{
		if (mMediaPlayer.isPlaying()) // 正在播放
		{
			mMediaPlayer.pause();
		}
		else
		{
			mMediaPlayer.play();
		}
	}

	public void stop()
	{
		mMediaPlayer.stop();
	}

	/**
	 * Unlike play, it skips the same-course check and always starts again. It saves the course id
	 * before the network check, so the id is saved even when the attempt fails.
	 */
	public void rePlay(String courseId, String mediaPath, String number, String title)
	{
		SharedUtils.savePlayingCourseId(this, courseId);
		 if (!TextUtils.isEmpty(title)){
		        File local = new File(Constants.DESTURI, title+ ".mpd");
		        if (local.exists()){
		            Media m = new Media(mMediaPlayer, LibVLC.PathToURI(local.getAbsolutePath()));
		            MediaList list = mMediaPlayer.getMediaList();
		            list.clear();
		            list.add(m);
		            mMediaPlayer.playIndex(0);
		        }else{
		        	if (CheckNetState.getNetState(this) == 3){
		        		Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
		        		stop();
		        		return;
		        	}
		            mMediaPlayer.playMRL(mediaPath);
		        }
		    }else{
		    	if (CheckNetState.getNetState(this) == 3){
	        		Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
	        		stop();
	        		return;
	        	}
		        mMediaPlayer.playMRL(mediaPath);
		    }
		uploadPlayRecord(courseId, number);
	}

	/**
	 * Sends the course id as lid and the lesson number with a 15 second timeout; the response only
	 * gets VolleryListener's default handling.
	 */
	private void uploadPlayRecord(String courseId, String number)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("lid", courseId);
		params.put("number", number);
		HttpManager.post(this, "http://www.course-site.example/api/playhits", params, new VolleryListener(this, false)
		{

			@Override
			public void onResponse(String response)
			{
				super.onResponse(response);
			}
		}, 15 * 1000);

	}

	/**
	 * Formats milliseconds as HH:mm:ss.
	 */
	private String getTime(long time)
	{

		// Formatting in GMT keeps the local time zone offset from shifting a duration: 3,725,000
		// ms gives 01:02:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		return formatter.format(new Date(time));
	}

	public boolean isPlaying()
	{
		// The null check makes callers, including the focus listener, get false after onDestroy
		// has cleared the player.
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	public int getPlayerState()
	{
		// Raw LibVLC state; play treats 3 and 4 as a course already in progress.
		return mMediaPlayer.getPlayerState();
	}
	
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops playback first, then asks the service to stop itself.
			stop();
			stopSelf();
		}
		
	}

	public class MusicControl extends Binder
	{
		public MusicService getService()
		{
			return MusicService.this;
		}
	}
	
	/**
	 * Events are dropped until a client handler has been set. Most cases are forwarded only while
	 * a player screen (GongKaiKeAudioActivity or PlayActivity) is the top activity. Case 260 is
	 * always forwarded and also broadcasts ACTION_PLAY.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mVlcHandler = new Handler()
	{
		@Override
	       public void handleMessage(Message msg) {
	           // The LibVLC event code is read from the message Bundle under the key event; a
	           // missing Bundle or client handler ends handling.
	           if(msg == null || msg.getData() == null || musicHandler == null)
	               return;
	           // libvlc event codes
	           switch (msg.getData().getInt("event")) {
	           case 259:
	               if(isClientOnTop()){
	            	   Message clientMsg = musicHandler.obtainMessage();
	            	   clientMsg.what = MusicService.MSG_BUFFERING;
	            	   musicHandler.sendMessage(clientMsg);
	               }
	               break;
	           // next reads the saved course id, so the ended track's course must have been saved
	           // by play or rePlay.
	           case EventHandler.MediaPlayerEndReached:
	               if(isClientOnTop()){
	          		 	Message clientMsg = musicHandler.obtainMessage();
	         			clientMsg.what = MusicService.MSG_COMPLETE;
	         			musicHandler.sendMessage(clientMsg);
	               }else{
	               		// With no player screen in front, nobody would react to
	               		// MSG_COMPLETE, so the service advances itself.
	               		next();
	                }
	               break;
	           // The position fraction is sent as a percentage under current, so 0.4 becomes 40.0.
	           // Elapsed and total times are sent as HH:mm:ss strings.
	           case EventHandler.MediaPlayerPositionChanged:
	               if(isClientOnTop()){
		            	Message clientMsg = musicHandler.obtainMessage();
		 				clientMsg.what = MusicService.MSG_UPDATE;
		                float current = mMediaPlayer.getPosition();
		                long currentLength = mMediaPlayer.getLength();
		                Bundle bundle = new Bundle();
		                bundle.putFloat("current", current * 100);
		                bundle.putString("current_time", getTime(mMediaPlayer.getTime()));
		                bundle.putString("total_time", getTime(currentLength));
		                clientMsg.setData(bundle);
		                musicHandler.sendMessage(clientMsg);
		                // The same progress values are saved through SharedUtils, but only while a
		                // player activity is on top, because the whole case is gated.
		                SharedUtils.savePlayingProgress(MusicService.this, current
		                		* 100, 0, getTime(mMediaPlayer.getTime()), getTime(currentLength));
	               }
	                break;
	           // MSG_START carries only total_time; the current position comes with later
	           // MSG_UPDATE messages.
	           case EventHandler.MediaPlayerPlaying:
	           	   Message clientMsg = musicHandler.obtainMessage();
	 		       clientMsg.what = MusicService.MSG_START;
	 		       Bundle sData = new Bundle();
	 		       sData.putString("total_time", getTime(mMediaPlayer.getLength()));
	 		       clientMsg.setData(sData);
	 		       musicHandler.sendMessage(clientMsg);
	 		       sendBroadcast(new Intent(ACTION_PLAY));
	               break;
	           case EventHandler.MediaPlayerPaused:
	        	   if(isClientOnTop()){
	            	 	Message clientMsg1 = musicHandler.obtainMessage();
	           			clientMsg1.what = MusicService.MSG_PAUSE;
	           			musicHandler.sendMessage(clientMsg1);
	               }
	               break;
	           case EventHandler.MediaPlayerStopped:
	        	   if(isClientOnTop()){
		            	Message clientMsg2 = musicHandler.obtainMessage();
		           		clientMsg2.what = MusicService.MSG_STOP;
		           		musicHandler.sendMessage(clientMsg2);
	               }
	               break;
	           default:
	                   break;
	           }
	       }
	};
	
	/**
	 * Single client handler: a new call replaces the old handler, and null stops mVlcHandler from
	 * forwarding anything.
	 */
	private Handler musicHandler;
	public void setHandler(Handler musicHandler){
		  this.musicHandler = musicHandler;
	}
	
	/**
	 * True when either player activity is the top activity of the front task.
	 */
	private boolean isClientOnTop(){
		return isForeground(GongKaiKeAudioActivity.class.getName()) || isForeground(PlayActivity.class.getName());
	}

	private boolean isForeground(String className){
        if(TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the front task, and its top activity's class name is
        // compared exactly.
        List< ActivityManager.RunningTaskInfo > list = am.getRunningTasks( 1 );
        if(list != null && list.size() > 0){
            ComponentName cpn = list.get( 0 ).topActivity;
            if(className.equals( cpn.getClassName() ))
                return true;
        }
        return false;
    }
	 /**
	  * Finds the course after the saved playing course. If there is none, playback stops, the
	  * client gets MSG_STOP if the activity is in front, and ACTION_STOP is broadcast. A cached
	  * course plays its first lesson at once. Otherwise the course is fetched with a 10 second
	  * timeout, stored, and then played. A course without lessons plays nothing.
	  */
	 public void next(){
	        // 播放下一首
	        String nextCourseId = Dao.getInstance(MusicService.this).getNextCourseId(
	                SharedUtils.getPlayingCourseId(MusicService.this));
	        // Only GongKaiKeAudioActivity is checked here, not PlayActivity, so MSG_STOP goes out
	        // only when that screen is in front.
	        if(TextUtils.isEmpty(nextCourseId)){
	        	stop();
	            if(isForeground(GongKaiKeAudioActivity.class.getName())){
	         		 Message clientMsg = musicHandler.obtainMessage();
	         		 clientMsg.what = MusicService.MSG_STOP;
	        		 musicHandler.sendMessage(clientMsg);
	             }
	             sendBroadcast(new Intent(ACTION_STOP));
	        }else{
	            final CourseDetail courseDetail = Dao.getInstance(
	                    MusicService.this).getCourseDetail(MusicService.this, nextCourseId);
	            // null means the next course is not yet cached in Dao.
	            if (null == courseDetail){

	                // When CheckNetState reports 3, the fetch is skipped and any playback is
	                // stopped, leaving the previous course id saved.
	                if(CheckNetState.getNetState(MusicService.this) == 3){
	            		 Toast.makeText(MusicService.this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
	            		 if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
	                         mMediaPlayer.stop();
	                     }
	                    return;
	            	}
	                // The course id is sent under the key id, and the request uses a 10 second
	                // timeout.
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("id", nextCourseId);
	                HttpManager.post(MusicService.this,
	                        "http://www.course-site.example/api/getList", params,
	                        new VolleryListener(MusicService.this, false) {

	                            @Override
	                            public void onResponse(String response) {
	                                super.onResponse(response);
	                                try {
	                                    JSONObject obj = new JSONObject(response);
	                                    int code = obj.optInt("code");
	                                    // Only code 1 counts as success; any other code shows the
	                                    // server's message in a toast.
	                                    if (1 == code) {
	                                        JSONObject resultObj = obj.optJSONObject("result");
	                                        String id = resultObj.optString("id");
	                                        String title = resultObj.optString("title");
	                                        int c_id = resultObj.optInt("c_id");
	                                        String pic = resultObj.optString("pic");
	                                        String introduction = resultObj.optString("introduction");
	                                        String sub_title = resultObj.optString("sub_title");
	                                        int type = resultObj.optInt("type");
	                                        int is_expense = resultObj.optInt("is_expense");
	                                        String c_title = resultObj.optString("c_title");
	                                     	int is_collect = resultObj.optInt("is_collect");
	                                     	System.out.println("is_collect=" + is_collect);
	                                        JSONArray peopleArr = resultObj.optJSONArray("people");
	                                        List<People> peopleList = new ArrayList<People>();
	                                        // Missing people or lesson arrays leave empty lists
	                                        // instead of raising errors.
	                                        if(null != peopleArr){
	                                            for(int i = 0; i < peopleArr.length();i++){
	                                                JSONObject peopleObj = peopleArr.optJSONObject(i);
	                                                String pId = peopleObj.optString("id");
	                                                String pHead = peopleObj.optString("head");
	                                                int pType = peopleObj.optInt("type");
	                                                String pName = peopleObj.optString("name");
	                                                People people = new People(pId,pName,pHead,pType,-1);
	                                                peopleList.add(people);
	                                            }
	                                        }
	                                        JSONArray lessonArr = resultObj.optJSONArray("lesson");
	                                        List<Lesson> lessonList = new ArrayList<Lesson>();
	                                        if(null != lessonArr){
	                                            for(int i = 0; i < lessonArr.length();i++) {
	                                                JSONObject lessonObj = lessonArr.optJSONObject(i);
	                                                int number = lessonObj.optInt("number");
	                                                String url = lessonObj.optString("url");
	                                                int is_toll = lessonObj.optInt("is_toll");
	                                                // optDouble gives NaN for a missing expense, while
	                                                // the optInt calls give 0.
	                                                double expense = lessonObj.optDouble("expense");
	                                                String subtitle = lessonObj.optString("subtitle");
	                                                String alt = lessonObj.optString("alt");
	                                                int align = lessonObj.optInt("align");
	                                                Lesson lesson = new Lesson(number,url,is_toll,expense,subtitle,alt,align);
	                                                lessonList.add(lesson);
	                                            }
	                                        }
	                                        CourseDetail courseDetail = new CourseDetail(id,title,c_id,
	                                                pic,introduction,sub_title,type,is_expense,c_title,
	                                                is_collect,peopleList,lessonList);
	                                        // The course is stored before playing, so a later
	                                        // lookup by the same id finds it in Dao and skips the
	                                        // fetch.
	                                        Dao.getInstance(MusicService.this).createCourseDetail(courseDetail);
	                                        PlayList playlist = new PlayList(id, courseDetail.getPic(),
	                                                courseDetail.getTitle(), courseDetail.getSub_title(),
	                                                courseDetail.getIntroduction(), courseDetail.getPeopleHead(),
	                                                courseDetail.getPeopleName());
	                                        // A play record entry is created or updated with the
	                                        // course's picture, titles, introduction and people
	                                        // details.
	                                        Dao.getInstance(MusicService.this).createOrUpdatePlayRecord(playlist);
	                                        // A course with no lessons is still cached and
	                                        // recorded, but nothing plays.
	                                        if (lessonList.isEmpty()) {
	                                            return;
	                                        }
	                                        // Starts at the first lesson; play also saves this
	                                        // course as the playing one, which the next call to
	                                        // next reads.
	                                        Lesson lesson = lessonList.get(0);
	                                        MusicService.this.play(courseDetail.getId(), lesson.getUrl(),
	                                                String.valueOf(lesson.getNumber()), courseDetail.getTitle());
	                                    }else{
	                                        Toast.makeText(MusicService.this,obj.optString("message"),Toast.LENGTH_SHORT).show();
	                                    }
	                                } catch (JSONException e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }, 10*1000);
	            }else if (!courseDetail.getLessonList().isEmpty()){
	                // For a cached course with lessons, the first lesson plays at once with no
	                // network request.
	                String url = courseDetail.getLessonList().get(0).getUrl();
	                int number = courseDetail.getLessonList().get(0).getNumber();
	                MusicService.this.play(courseDetail.getId(), url, String.valueOf(number), courseDetail.getTitle());
	                // On this path playback starts before the record is written, while the fetch
	                // path writes the record first.
	                PlayList playlist = new PlayList(nextCourseId, courseDetail.getPic(),
	                        courseDetail.getTitle(), courseDetail.getSub_title(), courseDetail
	                        .getIntroduction(), courseDetail.getPeopleHead(), courseDetail
	                        .getPeopleName());
	                Dao.getInstance(MusicService.this).createOrUpdatePlayRecord(playlist);
	            }
	        }
	    }
}
