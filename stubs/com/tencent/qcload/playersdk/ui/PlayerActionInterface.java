/*
 * Stand-in for the Tencent video player SDK's menu action.
 */
package com.tencent.qcload.playersdk.ui;

public interface PlayerActionInterface {
	void action();
}
