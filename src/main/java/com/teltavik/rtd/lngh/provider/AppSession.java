/*
 * Process-wide static values that MsgHandler reads to fill and key requests.
 */
package com.teltavik.rtd.lngh.provider;

public class AppSession {
	public static String token;

	public static String deviceId;

	public static String appSalt = "lngh";

	public static String deviceInfo;
}
