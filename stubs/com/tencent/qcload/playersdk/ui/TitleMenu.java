/*
 * Stand-in for the Tencent video player SDK's title-bar menu entry: its text and its action.
 */
package com.tencent.qcload.playersdk.ui;

public class TitleMenu {
	public String MenuText;
	public PlayerActionInterface action;
}
