/*
 * Draws a two-state switch as a rounded track in the theme colour when open and light grey when
 * closed, with a white square knob at the right or left end. A finger lift flips the state and
 * redraws it through setState, then calls open or close on the listener to match the new state.
 * setSlideable(false) hands touches on to the parent. The start state, colour and corner shape
 * come from the slideswitch XML attributes.
 */
package com.music.app.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellavex.xueshenggongkaike.R;

/**
 * An on/off switch: a tap slides it over, when sliding is allowed, and tells the listener.
 */
public class SlideSwitch extends View {
	/**
	 * Any other shape value gives fully round ends with radius h / 2; this one keeps the corners
	 * at an eighth of the height.
	 */
	private static final int SHAPE_RECT = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int themeColor;
	private final int shape;
	private boolean isOpen;
	private boolean slideable = true;
	private SlideListener listener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.parseColor("#55A1FF"));
		isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 26 dp, which resolveSize keeps unless the parent gives an exact size or a
		// smaller limit; at density 2 that is 100 by 52 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (26 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float radius = shape == SHAPE_RECT ? h / 8 : h / 2;
		paint.setColor(isOpen ? themeColor : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The knob is a square of side h, inset 3 px on each side; open with w 100 and h 52, left
		// is 48 and the knob spans 51..97 by 3..49.
		float left = isOpen ? w - h : 0;
		canvas.drawRoundRect(new RectF(left + 3, 3, left + h - 3, h - 3), radius, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here means no later events of this gesture reach the view.
		if (!slideable) {
			return false;
		}
		// Only the lift toggles, but down and move are still consumed by the return true below,
		// which is what lets the UP arrive here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setState(!isOpen);
			if (listener != null) {
				if (isOpen) {
					listener.open();
				} else {
					listener.close();
				}
			}
		}
		return true;
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public void setSlideable(boolean slideable) {
		this.slideable = slideable;
	}

	public interface SlideListener {
		void open();

		void close();
	}
}
