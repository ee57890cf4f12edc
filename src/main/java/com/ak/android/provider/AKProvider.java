/*
 * Read-only content provider that sends file and type requests to a bridge object made once in
 * onCreate. query, insert, delete and update do nothing and return null or 0.
 */
package com.ak.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.android.bridge.Bridge;

import java.io.FileNotFoundException;

/**
 * 只读的文件 Provider：把下载的 APK 交给安装器，工作由 AKProviderBridge 完成。
 */
public class AKProvider extends ContentProvider {
	private AKProviderBridge bridge;

	@Override
	public boolean onCreate() {
		// The result is cast to AKProviderBridge, so openFile and getType depend on this call
		// having run first.
		bridge = (AKProviderBridge) new Bridge().invoke(51014);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is not passed on; the bridge gets only the address.
		return bridge.openFile(uri);
	}

	@Override
	public String getType(Uri uri) {
		return bridge.getType(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
