package com.ak.android.download;

/**
 * 下载模块的配置。
 */
public final class DownloadConfig {
	/** 下载任务数据库的文件名 */
	public static final String DATABASE_NAME = "ak_download.db";
}
