/*
 * Builds the SDK's storage directory paths, each ending with a separator, under a root named after
 * the SDK name. The APK and ad resource directories use external storage and fall back to internal
 * storage when StorageUtils returns an empty external path. The other directories live under the
 * data directory.
 */
package com.ak.android.engine.config;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.android.base.util.StorageUtils;

import java.io.File;

public final class PathManager {
	/**
	 * Computed at class initialization, so ChannelConfig.setSdkInfo must run before PathManager is
	 * first used. Otherwise getSdkInfo returns null and initialization fails.
	 */
	public static final String ROOT_DIR_NAME = ChannelConfig.getSdkInfo().getSdkName() + File.separator;

	private static String getBaseDir() {
		String s = StorageUtils.getExternalDir();
		return (TextUtils.isEmpty(s) ? StorageUtils.getInternalDir() : s) + ROOT_DIR_NAME;
	}

	/** 获取下载的 apk 存储目录 */
	public static String getApkDir() {
		// For example, with an external dir of "/x/" and DefaultSdkInfo, this gives
		// "/x/sllak/apk/".
		return getBaseDir() + "apk" + File.separator;
	}

	/** 获取外部存储中的 apk 目录 */
	private static String getExternalApkDir() {
		// Unlike getApkDir, this always uses the primary external storage directory and ignores
		// StorageUtils.
		return Environment.getExternalStorageDirectory() + File.separator + ROOT_DIR_NAME + "apk" + File.separator;
	}

	/** 获取广告需要的资源存储目录 */
	public static String getAdResDir() {
		return getBaseDir() + "adres" + File.separator + "pic" + File.separator;
	}

	private static String getOlDir() {
		return StorageUtils.getDataDir() + ROOT_DIR_NAME + "ol" + File.separator;
	}

	/** 获取 shared 目录 */
	public static String getSharedDir() {
		return StorageUtils.getDataDir() + ROOT_DIR_NAME + "shared" + File.separator;
	}

	/** 获取 ol 目录下指定名称的子目录 */
	public static String getOlDirFor(String packageName) {
		// The package name becomes a single directory level under the ol directory.
		return getOlDir() + packageName + File.separator;
	}

	/** 获取 core 目录 */
	public static String getCoreDir() {
		return StorageUtils.getDataDir() + ROOT_DIR_NAME + "core" + File.separator;
	}

	/** log缓存目录 */
	public static String getLogCacheDir() {
		return StorageUtils.getDataDir() + ROOT_DIR_NAME + "logcache" + File.separator;
	}
	/** adbean 缓存目录 */
	public static String getAdBeanDir() {
		return StorageUtils.getDataDir() + ROOT_DIR_NAME + "adbean" + File.separator;
	}
}
