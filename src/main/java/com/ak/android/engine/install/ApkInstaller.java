/*
 * Starts the system installer on a downloaded APK through the app's provider address. It returns
 * false when there is no provider authority, and otherwise returns whatever QHActionUtils.start
 * returns.
 */
package com.ak.android.engine.install;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.android.base.util.QHActionUtils;
import com.ak.android.engine.config.ChannelConfig;

import java.io.File;

/**
 * 第二种安装方式：系统安装器打开 AKProvider 提供的 content:// 地址。
 */
public final class ApkInstaller {

	public static boolean install(File file) {
		if (TextUtils.isEmpty(ChannelConfig.providerAuthority)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("content://" + ChannelConfig.providerAuthority + "/" + file.getName()),
				"application/vnd.android.package-archive");
		// The read grant lets the installer open the content address.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return QHActionUtils.start(intent);
	}
}
