/*
 * Serves downloaded APKs to a content provider: the URI's last path segment names a file in
 * PathManager's APK directory, which is opened read-only, and getType returns the package-archive
 * MIME type for every URI.
 */
package com.ak.android.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.android.engine.config.PathManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * AKProvider 的实现：只读地打开 PathManager.getApkDir() 中下载的 APK。
 */
public final class AKProviderBridge {

	public ParcelFileDescriptor openFile(Uri uri) throws FileNotFoundException {
		File file = new File(PathManager.getApkDir(), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}
}
