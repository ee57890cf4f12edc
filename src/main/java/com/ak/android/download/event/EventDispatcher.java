/*
 * Routes download and install notifications to ad tracking reports, and download commands to
 * DownloadManager, through one varargs dispatch entry. The first parameter picks the case, and the
 * second is the ad key that is looked up with AdActionFactory. When no click info exists for the
 * key, a case only logs. Codes 1 to 6 send EventBuilder reports, except progress, which only logs,
 * and codes 21 to 23 start, pause or cancel a download. The private helpers repeat the steps of
 * the matching switch cases one by one.
 */
package com.ak.android.download.event;

import android.text.TextUtils;

import com.ak.android.base.util.Logger;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;
import com.ak.android.engine.bean.AdClickInfo;

public final class EventDispatcher {

	/**
	 * Ten seconds, passed to withTimeout on every tracking report except the error report.
	 */
	public static final int TIMEOUT_MS = 10000;

	/**
	 * Notification codes; each one except progress maps to one or two tracking reports for the ad.
	 */
	private static final int EVENT_DOWNLOAD_STARTED = 1;
	private static final int EVENT_DOWNLOAD_PROGRESS = 2;
	private static final int EVENT_DOWNLOAD_COMPLETED = 3;
	private static final int EVENT_DOWNLOAD_ERROR = 4;
	private static final int EVENT_APK_INSTALLED = 5;
	private static final int EVENT_APK_ACTIVED = 6;

	/**
	 * Command codes, which act on DownloadManager instead of sending reports.
	 */
	private static final int EVENT_START_DOWNLOAD = 21;
	private static final int EVENT_PAUSE_DOWNLOAD = 22;
	private static final int EVENT_CANCEL_DOWNLOAD = 23;

	// params[0] is the event code, params[1] the ad key, followed by event-specific values
	public static void dispatch(Object... params) {
		// An empty call is ignored; otherwise params[0] must be an Integer and params[1] a String
		// key, or the casts below throw, and a code that matches no case does nothing.
		if (params == null || params.length <= 0) {
			return;
		}

		String key;
		int progress;
		String error;
		AdClickInfo info;
		switch ((Integer) params[0]) {
		case EVENT_DOWNLOAD_STARTED:
			key = (String) params[1];
			Logger.debug("onDownloadStarted: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null) {
				// A started download sends two reports, 41 and 42, each stamped with the current
				// time.
				EventBuilder.create(41, System.currentTimeMillis()).withAdClickInfo(info)
						.withTimeout(TIMEOUT_MS).send();
				EventBuilder.create(42, System.currentTimeMillis()).withAdClickInfo(info)
						.withTimeout(TIMEOUT_MS).send();
			}
			break;
		case EVENT_DOWNLOAD_PROGRESS:
			key = (String) params[1];
			progress = (Integer) params[2];
			Logger.debug("onDownloadProgress: progress:" + progress + " key:" + key);
			break;
		case EVENT_DOWNLOAD_COMPLETED:
			key = (String) params[1];
			Logger.debug("onDownloadCompleted: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null) {
				EventBuilder.create(43, System.currentTimeMillis())
						.withAdClickInfo(info).withTimeout(TIMEOUT_MS).send();
			}
			break;
		case EVENT_DOWNLOAD_ERROR:
			key = (String) params[1];
			// In this case params[2] holds the error code and params[3] its description, so both
			// must be present; code 5 becomes report 60005 carrying the description, sent without
			// a timeout.
			progress = (Integer) params[2];
			error = (String) params[3];
			Logger.debug("onDownloadError: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null) {
				EventBuilder.create(progress + 60000, error).withAdClickInfo(info)
						.send();
			}
			break;
		case EVENT_APK_INSTALLED:
			key = (String) params[1];
			Logger.debug("onApkInstalled: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null) {
				EventBuilder.create(51, System.currentTimeMillis())
						.withAdClickInfo(info).withTimeout(TIMEOUT_MS).send();
			}
			break;
		case EVENT_APK_ACTIVED:
			key = (String) params[1];
			Logger.debug("onApkActived: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null) {
				EventBuilder.create(61, System.currentTimeMillis()).withAdClickInfo(info)
						.withTimeout(TIMEOUT_MS).send();
			}
			break;
		case EVENT_START_DOWNLOAD:
			key = (String) params[1];
			Logger.debug("startDownload: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			// Commands run only for click info whose actionType is 1 and whose apk package name is
			// non-empty; any other ad is ignored.
			if (info != null && info.actionType == 1
					&& !TextUtils.isEmpty(info.apkInfo.packageName)) {
				DownloadManager.getInstance().startDownload(info);
			}
			break;
		case EVENT_PAUSE_DOWNLOAD:
			key = (String) params[1];
			Logger.debug("pauseDownload: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null && info.actionType == 1
					&& !TextUtils.isEmpty(info.apkInfo.packageName)) {
				DownloadManager.getInstance().pauseDownload(info);
			}
			break;
		case EVENT_CANCEL_DOWNLOAD:
			key = (String) params[1];
			Logger.debug("cancelDownload: key" + key);
			info = AdActionFactory.getAdClickInfo(key);
			if (info != null && info.actionType == 1
					&& !TextUtils.isEmpty(info.apkInfo.packageName)) {
				DownloadManager.getInstance().cancelDownload(info);
			}
			break;
		}
	}

	private static void onDownloadStarted(String key) {
		Logger.debug("onDownloadStarted: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			EventBuilder.create(41, System.currentTimeMillis()).withAdClickInfo(info)
					.withTimeout(TIMEOUT_MS).send();
			EventBuilder.create(42, System.currentTimeMillis()).withAdClickInfo(info)
					.withTimeout(TIMEOUT_MS).send();
		}
	}

	private static void onDownloadProgress(String key, int progress) {
		Logger.debug("onDownloadProgress: progress:" + progress + " key:" + key);
	}

	private static void onDownloadCompleted(String key) {
		Logger.debug("onDownloadCompleted: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			EventBuilder.create(43, System.currentTimeMillis()).withAdClickInfo(info)
					.withTimeout(TIMEOUT_MS).send();
		}
	}

	/**
	 * Reports 60000 plus the error code with the description, with no timeout, like the error case
	 * in dispatch.
	 */
	private static void onDownloadError(String key, int error, String desc) {
		Logger.debug("onDownloadError: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			EventBuilder.create(60000 + error, desc).withAdClickInfo(info).send();
		}
	}

	private static void onApkInstalled(String key) {
		Logger.debug("onApkInstalled: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			EventBuilder.create(51, System.currentTimeMillis()).withAdClickInfo(info)
					.withTimeout(TIMEOUT_MS).send();
		}
	}

	private static void onApkActived(String key) {
		Logger.debug("onApkActived: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			EventBuilder.create(61, System.currentTimeMillis()).withAdClickInfo(info)
					.withTimeout(TIMEOUT_MS).send();
		}
	}

	/**
	 * Same guard as the command cases in dispatch: actionType 1 and a non-empty package name.
	 */
	private static void startDownload(String key) {
		Logger.debug("startDownload: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null && info.actionType == 1 && !TextUtils.isEmpty(info.apkInfo.packageName)) {
			DownloadManager.getInstance().startDownload(info);
		}
	}

	private static void pauseDownload(String key) {
		Logger.debug("pauseDownload: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null && info.actionType == 1 && !TextUtils.isEmpty(info.apkInfo.packageName)) {
			DownloadManager.getInstance().pauseDownload(info);
		}
	}

	private static void cancelDownload(String key) {
		Logger.debug("cancelDownload: key" + key);
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null && info.actionType == 1 && !TextUtils.isEmpty(info.apkInfo.packageName)) {
			DownloadManager.getInstance().cancelDownload(info);
		}
	}
}
