/*
 * Custom toast that adds its own view to the window manager as a toast-type overlay and hides it
 * again after mDuration milliseconds. Creating one broadcasts "closeMyToast", which earlier TN
 * instances are registered for, so their toasts hide; the new instance then registers for the same
 * broadcast. show and hide only post runnables to mHandler, so the window work in handleShow and
 * handleHide runs on the thread whose looper created the TN. Gravity, offsets, margins and
 * duration are read only in handleShow, so they must be set before show runs.
 */
package com.music.app.weiget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;

public class TN {

	public static int LENGTH_LONG = 1;

	private View mView;
	private Context context;
	WindowManager mWM;
	private View mNextView;
	/**
	 * Bound to the looper of the thread that constructs the TN, which must therefore have one.
	 */
	final Handler mHandler = new Handler();
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private String TAG = "Toast";
	private boolean localLOGV;

	private int mX = 0;
	private int mY = 0;
	private float mHorizontalMargin = 0;
	private float mVerticalMargin = 0;

	int mGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	private long mDuration = 2000;

	private DisplayMetrics metrics;
	private int width;
	private int height;
	private int densityDpi;
	private float density;
	private float mTextSize;
	final Runnable mShow = new Runnable() {
		public void run() {
			handleShow();
		}
	};

	final Runnable mHide = new Runnable() {
		public void run() {
			handleHide();
		}
	};
	private String Tag = "TN";

	public TN(Context context) {
		// 通知已显示的提示先关闭
		Intent intent = new Intent("closeMyToast");
		context.sendBroadcast(intent);
		WindowManager.LayoutParams params = mParams;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");
		metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		density = metrics.density;
		// Width and height are swapped as needed, so width holds the shorter side in either
		// orientation. mTextSize is that side in dp divided by 20: 1080 px at density 3 gives 360
		// dp and a text size of 18.
		int _width = Math.max(width, height);
		int _height = Math.min(width, height);
		width = _height;
		height = _width;
		mTextSize = width / density / 20.0F;
		Log.i(Tag, "width:" + width + " height:" + height + " densityDpi:"
				+ densityDpi + " density:" + density + " mTextSize:" + mTextSize);
		this.context = context;
		mNextView = LayoutInflater.from(context).inflate(R.layout.toast, null);
		context.registerReceiver(mBroadcastReceiver, new IntentFilter(
				"closeMyToast"));
	}

	public void show() {
		if (localLOGV)
			Log.v(TAG, "SHOW: " + this);
		mHandler.post(mShow);

	}

	public void hide() {
		if (localLOGV)
			Log.v(TAG, "HIDE: " + this);
		mHandler.post(mHide);
	}

	public void handleShow() {
		if (localLOGV)
			Log.v(TAG, "HANDLE SHOW: " + this + " mView=" + mView
					+ " mNextView=" + mNextView);
		// Runs only when a new view is pending; once a view is showing, mView equals mNextView and
		// a second show does nothing until handleHide clears mView.
		if (mView != mNextView) {
			handleHide();
			mView = mNextView;
			mWM = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			final int gravity = mGravity;
			mParams.gravity = gravity;
			// Fill gravity needs a weight of 1 so that the window stretches along that axis.
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
				mParams.horizontalWeight = 1.0f;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
				mParams.verticalWeight = 1.0f;
			}
			mParams.x = mX;
			mParams.y = mY;
			mParams.verticalMargin = mVerticalMargin;
			mParams.horizontalMargin = mHorizontalMargin;
			if (mView.getParent() != null) {
				if (localLOGV)
					Log.v(TAG, "REMOVE! " + mView + " in " + this);
				mWM.removeView(mView);
			}
			if (localLOGV)
				Log.v(TAG, "ADD! " + mView + " in " + this);
			mWM.addView(mView, mParams);
			// The auto-hide timer uses a new handler on the current thread and calls hide, which
			// posts back through mHandler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hide();
				}
			}, mDuration);

		}
	}

	public void handleHide() {
		if (localLOGV)
			Log.v(TAG, "HANDLE HIDE: " + this + " mView=" + mView);
		if (mView != null) {
			if (mView.getParent() != null) {
				if (localLOGV)
					Log.v(TAG, "REMOVE! " + mView + " in " + this);
				mWM.removeView(mView);
			}
			mView = null;
			// The receiver is unregistered only when a view was showing, so a second hide does not
			// unregister it again.
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}

	public void setText(CharSequence s) {
		if (mNextView == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		TextView tv = (TextView) mNextView.findViewById(R.id.toast_msg);
		if (tv == null) {
			throw new RuntimeException(
					"This Toast was not created with Toast.makeText()");
		}
		// Applies the size held at this moment, so setTextSize must be called before setText to
		// take effect.
		tv.setTextSize(mTextSize);
		tv.setText(s);
	}

	public void setView(View view) {
		mNextView = view;
	}

	public View getView() {
		return mNextView;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mGravity = gravity;
		mX = xOffset;
		mY = yOffset;
	}

	public int getGravity() {
		return mGravity;
	}

	public int getXOffset() {
		return mX;
	}

	public int getYOffset() {
		return mY;
	}

	public void setMargin(float horizontalMargin, float verticalMargin) {
		mHorizontalMargin = horizontalMargin;
		mVerticalMargin = verticalMargin;
	}

	public float getHorizontalMargin() {
		return mHorizontalMargin;
	}

	public float getVerticalMargin() {
		return mVerticalMargin;
	}

	public void setMY(int y) {
		mY = y;
	}

	public void setMY(int y, int add) {
		// Offsets y by 20 when the longer screen side is 1216 px and by 15 otherwise, so y 100
		// becomes 120 or 115.
		mY = height == 1216 ? y + 20 : y + 15;
	}

	public void dimBehind() {
		mParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the content behind the toast window, with 0.7 as the dim amount.
		mParams.dimAmount = 0.7f;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// hide only posts to mHandler, so the window is removed on the thread that created
			// this TN.
			if ("closeMyToast".equals(action)) {
				hide();
			}
		}
	};
}
