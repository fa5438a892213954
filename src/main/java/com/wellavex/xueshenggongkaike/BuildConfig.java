package com.wellavex.xueshenggongkaike;

/**
 * FIXME 用于修改工程debug
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;

}
