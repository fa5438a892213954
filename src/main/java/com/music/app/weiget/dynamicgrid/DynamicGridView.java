package com.music.app.weiget.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose items, in edit mode, are dragged to a new place: the adapter, a
 * DynamicGridAdapterInterface, moves the item each time the finger reaches another cell.
 */
public class DynamicGridView extends GridView {
	private boolean editMode;
	private int dragPosition = INVALID_POSITION;
	private OnDragListener onDragListener;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener) {
		this.onDragListener = listener;
	}

	/**
	 * Starts edit mode with the item at position picked up.
	 */
	public void startEditMode(int position) {
		editMode = true;
		dragPosition = position;
		if (onDragListener != null) {
			onDragListener.onDragStarted(position);
		}
	}

	public void stopEditMode() {
		editMode = false;
		dragPosition = INVALID_POSITION;
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) {
			return super.onTouchEvent(event);
		}
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = position;
			break;
		case MotionEvent.ACTION_MOVE:
			DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
			if (dragPosition != INVALID_POSITION && position != INVALID_POSITION
					&& position != dragPosition && adapter.canReorder(position)) {
				adapter.reorderItems(dragPosition, position);
				if (onDragListener != null) {
					onDragListener.onDragPositionsChanged(dragPosition, position);
				}
				dragPosition = position;
			}
			break;
		default:
			dragPosition = INVALID_POSITION;
		}
		return true;
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}
}
