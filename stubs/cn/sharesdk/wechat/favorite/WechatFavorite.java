/*
 * Stand-in for ShareSDK's WechatFavorite platform: its name, by which ShareSDK.getPlatform finds it.
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
