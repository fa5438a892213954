/*
 * Records microphone audio to an AMR file while the user can pick one of several bundled
 * background tracks to play. A single record button toggles between idle and recording, and the
 * visibility of the submit button serves as the state flag. Cancel stops the take and deletes the
 * file; submit stops it and opens a save dialog whose callback either stores a RecordInfo through
 * Dao or deletes the file. A CountDownTimer shows elapsed time and ends the take when its span
 * runs out, while a background thread samples the recorder's amplitude into level messages.
 */
package com.music.app.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.db.Dao;
import com.music.app.domain.RecordInfo;
import com.music.app.weiget.FlowLayout;
import com.music.app.weiget.RecordSaveDialog;
import com.music.app.weiget.WiFiDialog;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseHttpFragmentActivity;
import com.wellavex.xueshenggongkaike.tools.AudioDiskCacheUtil;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class RecordAddActivity extends BaseHttpFragmentActivity implements View.OnClickListener {
	private TextView cancelBtn, submitBtn;
	private TextView currTimeTv;
	private View timeLayout;
	private ImageView recordBtn;
	private FlowLayout flowLayout;
	private OnFinishedRecordListener finishedListener;

	public void setOnFinishedRecordListener(OnFinishedRecordListener l) {
		finishedListener = l;
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, long audioLength);
	}

	private MediaRecorder recorder;
	private MediaPlayer mediaPlayer;
	private String mFileName = "";
	private boolean isRecording = false;
	/**
	 * Slot 0 holds 0, meaning no background track, which playAudio(int) turns into silence;
	 * indexes here match iconIds, iconIds_ and the tile tags set in initSoundItems.
	 */
	private final int[] source = new int[] { 0, R.raw.music_langman, R.raw.music_jiyang, R.raw.music_gudian,
			R.raw.music_liushui, R.raw.music_menghuan, R.raw.music_gudu, R.raw.music_manshu, R.raw.music_ningjing,
			R.raw.music_huankuai, R.raw.music_shuqing };
	private final int[] iconIds = new int[] { R.drawable.music_0, R.drawable.music_1, R.drawable.music_2,
			R.drawable.music_3, R.drawable.music_4, R.drawable.music_5, R.drawable.music_6, R.drawable.music_7,
			R.drawable.music_8, R.drawable.music_9, R.drawable.music_10 };
	/**
	 * Highlighted variants of the tile icons; a tile shows its iconIds_ entry while selected and
	 * its iconIds entry otherwise.
	 */
	private final int[] iconIds_ = new int[] { R.drawable.music_0_, R.drawable.music_1_, R.drawable.music_2_,
			R.drawable.music_3_, R.drawable.music_4_, R.drawable.music_5_, R.drawable.music_6_, R.drawable.music_7_,
			R.drawable.music_8_, R.drawable.music_9_, R.drawable.music_10_ };
	/**
	 * Index of the highlighted tile; it starts at 0 to match the tile that initSoundItems
	 * highlights first.
	 */
	private int lastSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_add);
		initActionBar();
		initViews();
		initSoundItems();

		// Sent once per creation, before any recording starts, so receivers of this action can
		// halt their own playback.
		Intent intent = new Intent();
		intent.setAction("stop_play_music");
		sendBroadcast(intent);
	}

	private void initActionBar() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.titleTv)).setText("");
	}

	private void initViews() {
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		recordBtn = (ImageView) findViewById(R.id.recordBtn);
		submitBtn = (TextView) findViewById(R.id.submitBtn);
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		currTimeTv = (TextView) findViewById(R.id.currTv);
		timeLayout = findViewById(R.id.timeLayout);

		recordBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	private void initSoundItems() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each tile gets a quarter of the screen width, and its loop index becomes the tag that
		// onClick uses to look up its track and icons.
		int itemWidth = Utils.getScreenWidth(this) / 4;
		for (int i = 0; i < source.length; i++) {
			ImageView topImg = (ImageView) inflater.inflate(R.layout.item_sound, flowLayout, false);
			topImg.getLayoutParams().width = itemWidth;
			// Tile 0 (no music) starts highlighted.
			topImg.setImageResource(i == 0 ? iconIds_[i] : iconIds[i]);
			topImg.setTag(i);
			topImg.setOnClickListener(this);
			flowLayout.addView(topImg);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view whose id is not one of the three buttons is taken to be a sound tile.
		switch (v.getId()) {
		case R.id.recordBtn:
			clickRecordBtn();
			break;
		case R.id.cancelBtn:
			// Cancel is visible only while recording, so this toggle stops the recorder before its
			// file is deleted.
			clickRecordBtn();
			deleRecordFile();
			break;
		case R.id.submitBtn:
			// Toggling here stops the recorder first, so the dialog's save or delete acts on a
			// finished file.
			clickRecordBtn();

			RecordSaveDialog dialog = new RecordSaveDialog(this, "说点啥呢");
			dialog.setRecordCallBack(new RecordSaveDialog.RecordCallBack() {

				@Override
				public void onSave(String title, String subTitle) {
					saveRecord(title, subTitle);
				}

				@Override
				public void onCancel() {
					deleRecordFile();
				}
			});
			dialog.show();

			break;
		default:
			// Restores the normal icon on the old tile, highlights the tapped one and plays its
			// track; tapping tile 0 plays nothing and only stops the current track.
			ImageView lastIv = (ImageView) flowLayout.getChildAt(lastSelected);
			lastIv.setImageResource(iconIds[lastSelected]);
			int pos = (Integer) v.getTag();
			ImageView iv = (ImageView) v;
			iv.setImageResource(iconIds_[pos]);
			playAudio(source[pos]);
			lastSelected = pos;
			break;
		}
	}

	private void saveRecord(String title, String subTitle) {
		String totalTime = currTimeTv.getText().toString();
		// The stored duration comes from Dao.getAudioTime reading the file at mFileName.
		totalTime = Dao.getAudioTime(this, mFileName);
		long time = System.currentTimeMillis();
		RecordInfo info = new RecordInfo(mFileName, title, subTitle, null, false, time, totalTime);
		Dao.getInstance(this).saveRecordInfo(info);
		WiFiDialog dialog = new WiFiDialog(this, "已保存在“空间--作品”里！");
		dialog.show();
	}

	/**
	 * Deletes the file at the path of the last take; File.delete returns false for a missing file,
	 * and that result is ignored.
	 */
	private void deleRecordFile() {
		File file = new File(mFileName);
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * INVISIBLE submit means idle, so this branch starts a take and the else branch ends one.
	 */
	private void clickRecordBtn() {
		if (submitBtn.getVisibility() == View.INVISIBLE) {
			recordBtn.setImageResource(R.drawable.recoder_y);
			submitBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.VISIBLE);
			startRecording();
		} else {
			recordBtn.setImageResource(R.drawable.recoder_no);
			submitBtn.setVisibility(View.INVISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);
			timeLayout.setVisibility(View.INVISIBLE);
			// Clicking tile 0 runs the default branch of onClick, which resets the highlight and
			// stops any background track before the recorder stops.
			flowLayout.getChildAt(0).performClick();
			stopRecording();
		}
	}

	private void playAudio(String path) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}

		mediaPlayer = MediaPlayer.create(mContext, Uri.parse(path));
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});
	}

	/**
	 * Replaces the current player; a resId of 0 leaves no player, so nothing plays.
	 */
	private void playAudio(int resId) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
		if (resId != 0) {
			mediaPlayer = MediaPlayer.create(mContext, resId);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		}
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAudio();
		// A take still running when the screen stops is discarded: the recorder is stopped and its
		// file deleted.
		if (isRecording) {
			stopRecording();
			deleRecordFile();
		}
	}

	private CountDownTimer timer;
	/**
	 * A span of 601 000 ms, a little over ten minutes. On a tick with 540 000 ms left, elapsed is
	 * 61 000 ms, giving 1 min 1 s and the text 01:01.
	 */
	int totleTime = 601 * 1000;
	{
		// Instance initializer, run at construction before onCreate; the one timer is reused for
		// every take, and start after cancel restarts it from the full span.
		timer = new CountDownTimer(totleTime, 1000) {
			DecimalFormat format = new DecimalFormat("00");

			@Override
			public void onTick(long millisUntilFinished) {
				long min = (totleTime - millisUntilFinished) / 1000 / 60;
				long sec = ((totleTime - millisUntilFinished) / 1000) % 60;
				currTimeTv.setText(format.format(min) + ":" + format.format(sec));
			}

			@Override
			public void onFinish() {
				// When the span runs out the recorder stops, but the buttons are left as they are.
				stopRecording();
			}
		};
	}

	private void startRecording() {
		// Without an SD card it returns before the timer or recorder starts, so isRecording stays
		// false.
		if (!Utils.ExistSDCard()) {
			WiFiDialog wifidialog = new WiFiDialog(this, "SD卡不存在，不能录音！");
			wifidialog.show();
			return;
		}
		// The button view keeps the screen on during a take; stopRecording clears it.
		recordBtn.setKeepScreenOn(true);

		timer.start();

		final String audioDirPath = AudioDiskCacheUtil.getAudioCacheDir(this);
		// Names the file after the current time in milliseconds, so each take gets its own file in
		// the cache directory.
		String fileName = System.currentTimeMillis() + ".amr";
		mFileName = audioDirPath + fileName;
		Log.e("mFileName = ", mFileName);
		recorder = new MediaRecorder();
		// MediaRecorder needs the source set before the output format, and the format before the
		// encoder and output file; prepare must follow all of these.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setAudioChannels(1);// 设置录制的音频通道数.设置为1表示单声道, 设置为2表示立体声.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioEncodingBitRate(44100);
		recorder.setOutputFile(mFileName);

		try {
			recorder.prepare();
			recorder.start();
			thread = new ObtainDecibelThread();
			thread.start();
			// Set only after start succeeds, so onStop discards only takes that really began.
			isRecording = true;
		} catch (IOException e) {
			e.printStackTrace();
			// The timer stops, and the recorder is released, so a later stop finds none to stop.
			timer.cancel();
			recorder.release();
			recorder = null;
		}
	}

	private ObtainDecibelThread thread;
	private Handler volumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * Every 200 ms it turns the recorder's peak amplitude into f = 10·log10(x) and posts level 0
	 * for f < 26, 1 for f < 32, 2 for f < 38, and 3 otherwise. For example, x = 1000 gives f = 30,
	 * which is level 1.
	 */
	private class ObtainDecibelThread extends Thread {

		/**
		 * Volatile so that exit, called on the UI thread, is seen by the loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep, because stopRecording may have called exit or
				// cleared recorder in the meantime.
				if (recorder == null || !running) {
					break;
				}
				int x = recorder.getMaxAmplitude();
				// A reading of 0 posts nothing.
				if (x != 0) {
					int f = (int) (10 * Math.log(x) / Math.log(10));
					if (f < 26)
						volumeHandler.sendEmptyMessage(0);
					else if (f < 32)
						volumeHandler.sendEmptyMessage(1);
					else if (f < 38)
						volumeHandler.sendEmptyMessage(2);
					else
						volumeHandler.sendEmptyMessage(3);

				}
			}
		}

	}

	/**
	 * Each step is guarded, so calling this while idle only cancels the timer and clears
	 * keep-screen-on; the polling thread is told to exit before the recorder is released.
	 */
	private void stopRecording() {
		recordBtn.setKeepScreenOn(false);
		timer.cancel();
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded yet; the recorder is released all the same.
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		isRecording = false;
	}

	/**
	 * Builds a path under the disk cache directory that ends in a separator and creates the
	 * folders if they are missing; the result of mkdirs is not checked.
	 */
	public static String getAudioCacheDir(Context context) {
		String audioCacheDir = AudioDiskCacheUtil.getDiskCacheDir(context).getAbsolutePath() + File.separator
				+ "XueShenGKK" + File.separator + "audiocache" + File.separator;

		File file = new File(audioCacheDir);
		if (!file.exists())
			file.mkdirs();

		return audioCacheDir;
	}

	/**
	 * 
	 * @param parts
	 *            是将要合成的waw文件组
	 * @param destUrl
	 *            是合成后的路径
	 */
	public void uniteWavFile(String[] parts, String destUrl) {
		// Mixes the two files by averaging them byte by byte: 100 and 50 give 75, and -128 and 127
		// give -1 >> 1 = -1. The output is as long as the first file, so the second must be at
		// least that long.
		byte[] buffer1 = getByte(parts[0]);
		byte[] buffer2 = getByte(parts[1]);
		byte[] buffer3 = new byte[buffer1.length];
		for (int i = 0; i < buffer1.length; i++) {
			buffer3[i] = (byte) ((buffer1[i] + buffer2[i]) >> 1);
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(destUrl));
			fos.write(buffer3);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the buffer to the file length and reads it in one call; if opening the file fails it
	 * returns null.
	 */
	private byte[] getByte(String filePath) {
		byte[] buffer = null;
		File file = new File(filePath);
		try {
			InputStream fis = new FileInputStream(file);
			long byteSize = file.length();
			buffer = new byte[(int) byteSize];
			fis.read(buffer);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
