/*
 * Builds a vertical tab item in code, with a 25dp-high image above a centred text label. The
 * attribute constructor reads the label from styleable index 0, the image resource from index 1,
 * and uses a fixed text size of 12. initView must run after those fields are set because it reads
 * them. Taps on the whole item are forwarded, with the item's own id, to an optional
 * BottomClickListener. setSelected swaps the text colour and, for four tab ids, the image between
 * its pressed and normal drawables.
 */
package com.music.app.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.tools.Utils;

public class ImageText extends LinearLayout implements View.OnClickListener {

	private String text;
	private int imgSrc;
	private float textSize;

	private ImageView img;
	private TextView textView;
	private BottomClickListener listener;

	public ImageText(Context context) {
		super(context);
		initView();
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.image_text);
		text = a.getString(0);
		textSize = 12;
		// A missing image attribute yields 0, which the imgSrc > 0 check in initView treats as no
		// image.
		imgSrc = a.getResourceId(1, 0);
		initView();
		a.recycle();
	}

	private void initView() {
		int height = Utils.dip2px(25);
		setOrientation(LinearLayout.VERTICAL);
		img = new ImageView(getContext());
		// These wrap-content, centred params go to the label only; the image gets its own
		// full-width, 25dp-high params.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (imgSrc > 0) {
			img.setImageResource(imgSrc);
		}

		textView = new TextView(getContext());
		textView.setLayoutParams(params);
		if (!TextUtils.isEmpty(text)) {
			textView.setText(text);
		}

		textView.setTextSize(textSize);
		addView(img);
		addView(textView);
		// The listener is set on this layout itself, so v in onClick is this item, and its id
		// tells the tabs apart.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onBottomClicked(v.getId());
		}
	}

	public void setOnBottomClickListener(BottomClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			if (textView != null) {
				textView.setTextColor(Color.parseColor("#55A1FF"));
			}
			switch (getId()) {
			case R.id.home:
				if (img != null) {
					img.setImageResource(R.drawable.tab1_pressed);
				}
				break;
			case R.id.course:
				if (img != null) {
					img.setImageResource(R.drawable.tab2_pressed);
				}
				break;
			case R.id.works:
				if (img != null) {
					img.setImageResource(R.drawable.tab3_pressed);
				}
				break;
			case R.id.mine:
				if (img != null) {
					img.setImageResource(R.drawable.tab4_pressed);
				}
				break;
			}
		} else {
			if (textView != null) {
				textView.setTextColor(Color.parseColor("#999999"));
			}
			// An id outside the four tabs still gets the text colour change but keeps its current
			// image; the same holds in the selected branch.
			switch (getId()) {
			case R.id.home:
				if (img != null) {
					img.setImageResource(R.drawable.tab1);
				}
				break;
			case R.id.course:
				if (img != null) {
					img.setImageResource(R.drawable.tab2);
				}
				break;
			case R.id.works:
				if (img != null) {
					img.setImageResource(R.drawable.tab3);
				}
				break;
			case R.id.mine:
				if (img != null) {
					img.setImageResource(R.drawable.tab4);
				}
				break;
			}
		}
	}

	public interface BottomClickListener {
		public void onBottomClicked(int id);
	}
}
