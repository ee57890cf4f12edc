/*
 * Lists the status values stored in a task's status column. query derives a live status for a url
 * from the running map, the newest task row and whether the package is installed.
 */
package com.ak.android.download;

import com.ak.android.base.util.AppUtils;
import com.ak.android.download.task.DownloadTask;

/**
 * 下载状态（与任务的 status 列同值）：0 无，1 下载中，2 暂停，3 已下载，4 失败，5 已取消，6 已安装。
 */
public final class DownloadStatus {
	public static final int NONE = 0;
	public static final int DOWNLOADING = 1;
	public static final int PAUSED = 2;
	public static final int DOWNLOADED = 3;
	public static final int FAILED = 4;
	public static final int CANCELLED = 5;
	public static final int INSTALLED = 6;

	public static int query(String downloadUrl, String packageName) {
		DownloadCenter center = DownloadCenter.getInstance();
		// An active transfer wins over whatever the row says.
		if (center.isRunning(downloadUrl)) {
			return DOWNLOADING;
		}
		DownloadTask task = center.getTask(downloadUrl);
		if (task == null) {
			// 没有下载过：应用已在则算已安装
			return AppUtils.isInstalled(packageName) ? INSTALLED : NONE;
		}
		// 记录为下载中却没有在传输（进程曾被结束），按暂停处理
		return task.getStatus() == DOWNLOADING ? PAUSED : task.getStatus();
	}
}
