/*
 * Callbacks for one APK download, each naming the download by key; progress comes as a percent.
 */
package com.ak.android.engine.download;

/**
 * 宿主对 SDK APK 下载的监听。
 */
public interface ApkListener {
	void onDownloadStarted(String key);

	void onDownloadProgress(String key, int percent);

	void onDownloadCompleted(String key, String filePath);

	void onDownloadError(String key, int code, String msg);
}
