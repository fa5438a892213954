/*
 * Stand-in for the Tencent video player SDK's listener of player errors and state changes.
 */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
	void onError(Exception e);

	void onStateChanged(int state);
}
