/*
 * Plays recordings through a shared LibVLC instance inside a foreground service and relays player
 * events to one UI Handler. Clients bind, take the service from RecordPlayControl, register their
 * Handler with setHandler and then call playRecord, pause, seekTo and the other controls directly.
 * Player events only arrive after onStartCommand has attached mVlcHandler to the EventHandler
 * singleton, and mVlcHandler turns them into MSG_* messages on musicHandler. onDestroy stops
 * playback, drops the player and detaches the event callback.
 */
package com.music.app.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.music.app.activity.RecordListActivity;
import com.music.app.utils.CheckNetState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.vlc.util.VLCInstance;

public class RecordPlayService extends Service{
	
	// 开始播放
	public static final String ACTION_PLAY = "action_play";
	// 停止
	public static final String ACTION_STOP = "action_stop";
	
	/**
	 * The "what" codes that mVlcHandler puts on messages sent to musicHandler.
	 */
	public static final int MSG_BUFFERING = 0;
	public static final int MSG_START = 1;
	public static final int MSG_PAUSE = 2;
	public static final int MSG_UPDATE = 3;
	public static final int MSG_COMPLETE = 4;
	public static final int MSG_STOP = 5;
	
	private RecordPlayControl control = new RecordPlayControl();
	private LibVLC mMediaPlayer;
	/**
	 * Receives MSG_* messages; set by a bound client through setHandler, and while it is null
	 * every player event is dropped.
	 */
	private Handler musicHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The binder runs in this process, so a client casts it to RecordPlayControl and calls the
		// service's methods directly.
		return control;
	}
	
	@Override
	public void onCreate() {
		// Create the media player.

		try {
			mMediaPlayer = VLCInstance.getLibVlcInstance();
			// 设置硬件加速
			mMediaPlayer.setHardwareAcceleration(LibVLC.HW_ACCELERATION_FULL);

			// 获取电话管理者
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		} catch (LibVlcException e) {
			// On failure mMediaPlayer stays null, which the onDestroy and seekTo null checks allow
			// for.
			e.printStackTrace();
		}

		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 相当于把服务变成前台进程，系统杀到前台进程会在最后不得已才会杀的操作
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;// 前台服务
		// Notification id 1 with a blank notification keeps the service in the foreground.
		startForeground(1, notification);

		// 设置回调
		EventHandler em = EventHandler.getInstance();
		// Binding alone does not register the callback; events reach mVlcHandler only once the
		// service has also been started.
		em.setHandler(mVlcHandler);
		return START_STICKY;
	}
	public void playRecord(String play_url){
		// Stopping first means a new request always replaces whatever was playing.
		mMediaPlayer.stop();
		File file = new File(play_url);
		//播放录音
		if(file.exists() && file.isFile() && play_url.endsWith("amr")){
			final Media      media = new Media(mMediaPlayer, LibVLC.PathToURI(file.getAbsolutePath()));
			MediaList list = mMediaPlayer.getMediaList();
			// The media list is cleared and given this one item, so playIndex(0) always starts the
			// requested recording.
			list.clear();
			list.add(media);
			mMediaPlayer.playIndex(0);
		}else if(CheckNetState.getNetState(this) == 3){
			Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			stop();
		}else{
			// Anything else is handed to VLC as a media location string.
			mMediaPlayer.playMRL(play_url);
		}
			
	}
	
	public void pause(){
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}
	}
	
	public void continuePlay(){
		mMediaPlayer.play();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check makes a second destroy call harmless.
		if (mMediaPlayer != null) {// 服务被销毁的时候，停止播放
			mMediaPlayer.stop();
			mMediaPlayer = null;

			EventHandler em = EventHandler.getInstance();
			em.clearHandler();
		}
	}
	public void seekTo(int progress) {
		if (mMediaPlayer != null) {
			// 位置范围0-1
			float pos = progress / (float) 100.0;
			mMediaPlayer.setPosition(pos);
		}
	}
	
	public void pauseOrContinue(){
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}else{
			mMediaPlayer.play();
		}
	}
	public void stop(){
		mMediaPlayer.stop();
	}
	private String getTime(long time) {

		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss",
				Locale.getDefault());
		// Formatting in GMT makes a millisecond count read as elapsed time: 75000 gives "01:15".
		// Minutes wrap at one hour, so 3,700,000 ms gives "01:40".
		formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		String hms = formatter.format(new Date(time)); 

		return hms;
	}
	public boolean isPlaying(){
		return mMediaPlayer.isPlaying();
	}
	public int getPlayerState(){
		return mMediaPlayer.getPlayerState();
	}
	@SuppressLint("HandlerLeak")
	private Handler mVlcHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.out.println("RecordPlayService 收到回调");
			if (msg == null || msg.getData() == null || musicHandler == null)
				return;
			Message message;
			Bundle data;
			String total_time;
			// Each event id is mapped to one MSG_* code; apart from the playing event, a message
			// is sent only when RecordListActivity is the top activity.
			switch (msg.getData().getInt("event")) {

			// Event code 259 is forwarded as MSG_BUFFERING.
			case 259:
				
				if(isForeground(RecordListActivity.class.getName())){
				// 缓冲事件
				message = musicHandler.obtainMessage();
				message.what = MSG_BUFFERING;
				musicHandler.sendMessage(message);}
				break;

			case EventHandler.MediaPlayerPlaying:
				// 播放的时候

				message = musicHandler.obtainMessage();
				message.what = MSG_START;

				data = new Bundle();
				// getLength is in milliseconds, turned here into "mm:ss" for the UI.
				total_time = getTime(mMediaPlayer.getLength());
				data.putString("total_time", total_time);

				message.setData(data);

				musicHandler.sendMessage(message);
				// Sent whatever activity is on top, unlike the other events.
				sendBroadcast(new Intent(ACTION_PLAY));
				break;

			case EventHandler.MediaPlayerPaused:
				// 暂停的时候
				if(isForeground(RecordListActivity.class.getName())){
				message = musicHandler.obtainMessage();
				message.what = MSG_PAUSE;
				musicHandler.sendMessage(message);}
				break;

			case EventHandler.MediaPlayerPositionChanged:
				// 播放的进度改变了
				if(isForeground(RecordListActivity.class.getName())){
				message = musicHandler.obtainMessage();
				message.what = MSG_UPDATE;
				data = new Bundle();

				float current = mMediaPlayer.getPosition();

				long totalTime = mMediaPlayer.getLength();
				long currentTime = mMediaPlayer.getTime();

				// getPosition is 0 to 1, so 0.4 is sent as 40.0, matching the 0–100 scale seekTo
				// takes.
				data.putFloat("current", 100 * current);
				data.putString("current_time", getTime(currentTime));
				data.putString("total_time", getTime(totalTime));

				message.setData(data);

				musicHandler.sendMessage(message);}
				break;
			case EventHandler.MediaPlayerEndReached:
				// 播放完成，只发消息到界面
				if(isForeground(RecordListActivity.class.getName())){
				message = musicHandler.obtainMessage();
				message.what = MSG_COMPLETE;
				musicHandler.sendMessage(message);}
				break;

			case EventHandler.MediaPlayerStopped:
				// 播放停止后
				if(isForeground(RecordListActivity.class.getName())){
				message = musicHandler.obtainMessage();
				message.what = MSG_STOP;
				musicHandler.sendMessage(message);}
				break;
			default:

				break;
			}
		}
	};
	
	public class RecordPlayControl extends Binder{
		public RecordPlayService getService(){
			// Hands back the running service instance so the caller can use its public methods.
			return RecordPlayService.this;
		}
	}
	public void setHandler(Handler musicHandler){
		this.musicHandler = musicHandler;
	}
	
	/**
	 * 判断某个界面是否在前台
	 */
	private boolean isForeground(String className) {
		if (TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 获取正在运行的任务(任务 - 最近打开的应用任务列表)
		// 参数: 代表最多返回几个任务
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

		if (list != null && list.size() > 0) {
			// 获取最后一个打开的任务
			ActivityManager.RunningTaskInfo info = list.get(0);

			// topActivity -- 包名 + 类名
			ComponentName cpn = info.topActivity;

			// Compares the fully qualified class name of that task's top activity.
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
