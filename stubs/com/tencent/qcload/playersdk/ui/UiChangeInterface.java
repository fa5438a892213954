/*
 * Stand-in for the Tencent video player SDK's full-screen toggle handler.
 */
package com.tencent.qcload.playersdk.ui;

public interface UiChangeInterface {
	void OnChange();
}
