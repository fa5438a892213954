/*
 * Contract an adapter meets so a grid can check, move and lay out items.
 */
package com.music.app.weiget.dynamicgrid;

public interface DynamicGridAdapterInterface {
	boolean canReorder(int position);
	void reorderItems(int originalPosition, int newPosition);
	int getColumnCount();
}
