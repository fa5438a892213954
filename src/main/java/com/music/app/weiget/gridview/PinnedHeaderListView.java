package com.music.app.weiget.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of a SectionedBaseAdapter whose current section's header stays pinned at the top, until
 * the next header pushes it away.
 */
public class PinnedHeaderListView extends ListView {
	private View header;
	private int headerSection = -1;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Forgets the pinned header, so that it is made again from the adapter's current data.
	 */
	public void reset() {
		header = null;
		headerSection = -1;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof SectionedBaseAdapter) || getChildCount() == 0 || adapter.getCount() == 0) {
			return;
		}
		SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
		int first = getFirstVisiblePosition();
		int section = sections.locate(first)[0];
		if (header == null || section != headerSection) {
			header = sections.getSectionHeaderView(section, header, this);
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			header.layout(0, 0, getWidth(), header.getMeasuredHeight());
			headerSection = section;
		}
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (sections.getItemViewType(first + i) == SectionedBaseAdapter.HEADER) {
				offset = Math.min(0, getChildAt(i).getTop() - header.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
