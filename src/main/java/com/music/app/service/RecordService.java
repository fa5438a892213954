/*
 * Records microphone audio to an AMR-NB file inside a foreground service and reports input
 * loudness while recording. A bound client gets the service through RecordControl, calls record
 * with a target path, polls getAmplitude or getAmplitudeEMA for a level, and calls stop, which
 * finalizes the recorder and asks the media scanner to index the saved file. mRecorder,
 * isRecording and savePath are the shared state, and mRecorder is null whenever no recording is
 * running.
 */
package com.music.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordService extends Service {

	private MediaRecorder mRecorder;
	private boolean isRecording;
	private String savePath;
	private RecordControl control = new RecordControl();
	/**
	 * Reference amplitude: a peak below or equal to 600 reads as 0 dB.
	 */
	int BASE = 600;
	/**
	 * Weight given to the newest reading in getAmplitudeEMA; the rest, 0.4, goes to the previous
	 * average.
	 */
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	
	public class RecordControl extends Binder{
		public RecordService getService(){
			return RecordService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return control;
	}
	
	@Override
	public void onCreate() {
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
			@Override
            public void onCallStateChanged(int state, String incomingNumber) {
            }   
		};
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 相当于把服务变成前台进程，系统杀到前台进程会在最后不得已才会杀的操作
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;//前台服务
		startForeground(1, notification);
		return START_STICKY;
	}
	public void record(String savePath){
		// Kept so stop can pass the finished file to the media scanner.
		this.savePath = savePath;
		// Asks the stock music player to pause before the microphone is opened.
		stopAudioPlayback();
		try {
			// MediaRecorder needs source, then output format, then file and encoder set before
			// prepare and start; reordering these calls makes it throw.
			mRecorder = new MediaRecorder();
			// 录音源为麦克风
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 录制文件输出格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 录制文件保存的位置
			mRecorder.setOutputFile(savePath);
			// 音频编码
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 开始录制前的准备工作
			mRecorder.prepare();
			// 开始录制
			mRecorder.start();
			// Set only after start succeeds, so a failed prepare leaves isRecording false.
			isRecording = true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("\u00bc\ufffd\ufffd\u02a7\ufffd\ufffd:" + e);
			// the recorder never started; it is released, so a later stop finds none
			mRecorder.release();
			mRecorder = null;
		}
	}
	public void stop(){
		if(mRecorder != null){
			isRecording = false;
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet; the recorder is released all the same.
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
			// Scanning after release ensures the file on disk is complete when it is indexed.
			scanFileAsync(savePath);
		}
	}
	public void scanFileAsync(String filePath) {   
		   Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);     
		   scanIntent.setData(Uri.fromFile(new File(filePath)));     
		   sendBroadcast(scanIntent); 
		      
		}
	
		public double getAmplitude() {   

		    // getMaxAmplitude gives the peak since the previous call, so each poll measures the
		    // interval since the last one.
		    double ratio = (double)mRecorder.getMaxAmplitude()/BASE;   

		    double db = 0;// 分贝   

		    if (ratio > 1) {   
		        // For example a peak of 6000 gives ratio 10, 20·log10(10) = 20, then times 3 = 60.
		        db = 20 * Math.log10(ratio);   
		        db = db*3;
		    }   
		    return db;   
		}   
		 
		public double getAmplitudeEMA() {   
		    double amp = getAmplitude();   
		    // Starting from 0, two readings of 60 give 36 and then 0.6·60 + 0.4·36 = 50.4,
		    // smoothing sudden jumps in the level.
		    mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER)  * mEMA;   
		    return mEMA;   
		}   
		 
		
		public String getTime(long time){
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
			// GMT is used so the millisecond count formats as elapsed time, for example 75000
			// gives "01:15".
			formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
			String hms = formatter.format(new Date(time));

			return hms;
		}
		private void stopAudioPlayback() {  
			   Intent i = new Intent("com.android.music.musicservicecommand");  
			   i.putExtra("command", "pause");  
			   sendBroadcast(i);  
		} 
		public boolean isRecording(){
			return isRecording;
		}
}
