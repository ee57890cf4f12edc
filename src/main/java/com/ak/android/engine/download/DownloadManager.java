/*
 * Starts, pauses and cancels ad APK downloads through DownloadCenter, each keyed by the ad's key,
 * and waits for installs. markInstalling registers one package-added receiver per waiting package.
 * When that package arrives, the receiver unregisters itself and reports event 5 for the ad last
 * bound to it. bindAdInfo first marks the download as installed, then starts this wait.
 */
package com.ak.android.engine.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ak.android.base.app.AppContext;
import com.ak.android.download.DownloadCenter;
import com.ak.android.download.event.EventDispatcher;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.event.EventBuilder;

/**
 * 广告的 APK 下载：开始、暂停、取消（交给 DownloadCenter），以及安装的跟踪。
 */
public final class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();
	/** 等待安装的包 -> 它的广告 */
	private final Map<String, AdClickInfo> installing = new ConcurrentHashMap<String, AdClickInfo>();

	public static DownloadManager getInstance() {
		return instance;
	}

	/** null 清除监听 */
	public void setApkListener(ApkListener l) {
		DownloadCenter.getInstance().setApkListener(l);
	}

	public void startDownload(AdClickInfo ac) {
		// The event id is built from the download address and the current time, with zeros for the
		// other click fields.
		String eventId = EventBuilder.createEventId(ac.apkInfo.downloadUrl, System.currentTimeMillis(), 0L, 0, 0, 0);
		startDownload(ac, eventId, ac.apkInfo.packageName, ac.action.appName, ac.apkInfo.downloadUrl);
	}

	public void startDownload(AdClickInfo ac, String eventId, String packageName, String appName, String downloadUrl) {
		DownloadCenter.getInstance().start(ac.getKey(), downloadUrl, packageName, appName, eventId);
	}

	public void pauseDownload(AdClickInfo ac) {
		DownloadCenter.getInstance().pause(ac.getKey());
	}

	public void cancelDownload(AdClickInfo ac) {
		DownloadCenter.getInstance().cancel(ac.getKey());
	}

	/** 等待该包安装完成（一次），到达时上报最后绑定到它的广告的安装事件；已在等待则只换广告。 */
	public void markInstalling(final String pkg, AdClickInfo ac) {
		if (installing.put(pkg, ac) != null) {
			return;
		}
		final Context context = AppContext.getContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Broadcasts for other packages are ignored. The receiver unregisters on its own
				// package, so it reports at most once.
				if (intent.getData().getSchemeSpecificPart().equals(pkg)) {
					context.unregisterReceiver(this);
					EventDispatcher.dispatch(5, installing.remove(pkg).getKey());
				}
			}
		}, filter);
	}

	/** 广告绑定到它的包（任一安装方式之后）：下载任务记下包名，此后算作已安装（状态 6），包到达时上报。 */
	public void bindAdInfo(String pkg, AdClickInfo ac) {
		DownloadCenter.getInstance().setInstalled(ac.getKey(), pkg);
		markInstalling(pkg, ac);
	}
}
