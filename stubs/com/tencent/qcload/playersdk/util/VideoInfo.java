/*
 * Stand-in for the Tencent video player SDK's description of one video to play.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
	public enum VideoType {
		MP4
	}

	public VideoType type;
	public String url;
}
