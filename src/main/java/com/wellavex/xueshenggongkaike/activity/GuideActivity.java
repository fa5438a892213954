/*
 * Shows the first-run pictures in a ViewPager, one centre-cropped ImageView per page, made when
 * the pager asks for it and removed when the pager drops it. Tapping a page moves the pager to the
 * next one, and tapping the last page finishes the activity.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellavex.xueshenggongkaike.R;

/**
 * The first-run guide: its pictures paged; a tap turns to the next one and, on the last, ends
 * the guide.
 */
public class GuideActivity extends BaseActivity {
	private final int[] pictures = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		pager = (ViewPager) findViewById(R.id.contentPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(GuideActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(pictures[position]);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each page keeps its own position; with three pictures a tap on page 2
						// finishes, and a tap on page 0 or 1 turns to the next.
						if (position == pictures.length - 1) {
							finish();
						} else {
							pager.setCurrentItem(position + 1);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
