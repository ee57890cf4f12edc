/*
 * Holds the server endpoint constants for cloud configuration, ad fetching, error reporting, and
 * click and download tracking, along with two domain levels where level one is the default. The
 * two tracking endpoints share a path and differ only in the datatype parameter.
 */
package com.ak.android.engine.config;

/**
 * 服务器地址管理类
 */
public final class ServerUrls {

	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;


	/** 默认域名等级 */
	public static final int LEVEL_DEFAULT = LEVEL_ONE;
	/** SDK 云控服务器 */
	public static final String SDK_CLOUD_URL = "https://sdkcloud.adsdk.example";
	/** 获取广告地址 */
	public static final String AD_SHOW_URL = "https://show.adsdk.example/adsdk?pver=2";
	/** 错误上报地址 */
	public static final String ERROR_REPORT_URL = "https://sdk.adsdk.example/error?pver=1";
	/** 点击上报服务器地址 */
	public static final String CLICK_TRACK_URL = "https://track.adsdk.example/t?type=14&datatype=2";
	/** 下载上报服务器地址 */
	public static final String DOWNLOAD_TRACK_URL = "https://track.adsdk.example/t?type=14&datatype=1";

	
}
