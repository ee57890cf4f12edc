/*
 * Turns each download callback into one call of the host's invoke, with the callback's code first
 * and its arguments after it in the same order. The code constants are public, so the host side
 * can tell the calls apart.
 */
package com.ak.android.engine.download;

import com.ak.android.bridge.DynamicObject;

/**
 * 把下载回调转给宿主的 DynamicObject.invoke。
 */
public final class ApkListenerProxy implements ApkListener {
	/** (String adKey) */
	public static final int ON_DOWNLOAD_STARTED = 52031;
	/** (String adKey, Integer percent) */
	public static final int ON_DOWNLOAD_PROGRESS = 52032;
	/** (String adKey, String filePath) */
	public static final int ON_DOWNLOAD_COMPLETED = 52033;
	/** (String adKey, Integer code, String msg) */
	public static final int ON_DOWNLOAD_ERROR = 52034;

	private final DynamicObject host;

	public ApkListenerProxy(DynamicObject host) {
		this.host = host;
	}

	@Override
	public void onDownloadStarted(String key) {
		host.invoke(ON_DOWNLOAD_STARTED, key);
	}

	@Override
	public void onDownloadProgress(String key, int percent) {
		// The int percent reaches invoke as an Integer through varargs boxing.
		host.invoke(ON_DOWNLOAD_PROGRESS, key, percent);
	}

	@Override
	public void onDownloadCompleted(String key, String filePath) {
		host.invoke(ON_DOWNLOAD_COMPLETED, key, filePath);
	}

	@Override
	public void onDownloadError(String key, int code, String msg) {
		// The int error code is boxed to Integer in the same way, placed between the key and the
		// message.
		host.invoke(ON_DOWNLOAD_ERROR, key, code, msg);
	}
}
