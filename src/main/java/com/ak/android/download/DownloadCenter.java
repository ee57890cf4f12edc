/*
 * Downloads APKs on AppContext's executor into PathManager.getApkDir(). Each download is recorded
 * as a DownloadTask row through DownloadTaskDao, tagged with the ad key. The running map holds one
 * Transfer per url for as long as it transfers. start, pause, cancel and setInstalled are
 * synchronized on the center. A Transfer checks its stopped flag under its own lock before every
 * write, so after pause or cancel it no longer touches the file or the database. Start, progress,
 * completion and failure go to EventDispatcher and, on the main thread, to the ApkListener.
 */
package com.ak.android.download;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.app.SafeRunnable;
import com.ak.android.base.util.HashUtils;
import com.ak.android.base.util.IoUtils;
import com.ak.android.download.db.DownloadTaskDao;
import com.ak.android.download.event.EventDispatcher;
import com.ak.android.download.task.DownloadTask;
import com.ak.android.engine.config.PathManager;
import com.ak.android.engine.core.UrlUtil;
import com.ak.android.engine.download.ApkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载中心：在后台线程把 APK 下载到 PathManager.getApkDir()，任务存在 DownloadTaskDao 中（tag 为广告的 key），
 * 每一步通过 EventDispatcher 上报并告知 ApkListener。
 */
public final class DownloadCenter {
	/** 服务端返回错误状态码 */
	public static final int ERROR_HTTP = 1;
	/** 连接或写文件失败 */
	public static final int ERROR_IO = 2;

	/**
	 * Passed to UrlUtil.open as the timeout in milliseconds.
	 */
	private static final int TIMEOUT_MS = 30000;
	private static final DownloadCenter instance = new DownloadCenter();

	private final DownloadTaskDao dao = new DownloadTaskDao();
	/** 正在传输的任务，按下载地址 */
	private final ConcurrentHashMap<String, Transfer> running = new ConcurrentHashMap<String, Transfer>();
	/**
	 * report reads the listener once, so one event goes to a single listener even if it is swapped
	 * at the same moment.
	 */
	private volatile ApkListener listener;

	public static DownloadCenter getInstance() {
		return instance;
	}

	public void setApkListener(ApkListener l) {
		listener = l;
	}

	public DownloadTask getTask(String downloadUrl) {
		// Several rows may share a url, and the highest task_id, the newest row, is returned.
		return first(dao.query("url=? order by task_id desc", new String[] { downloadUrl }));
	}

	public boolean isRunning(String downloadUrl) {
		// True from start until the transfer removes itself or is stopped.
		return running.containsKey(downloadUrl);
	}

	/** 开始（或重新开始）下载；该地址正在下载时不做什么。 */
	public synchronized void start(String adKey, String url, String packageName, String appName, String eventId) {
		// A second start for a url already transferring is ignored, so each url has at most one
		// Transfer.
		if (running.containsKey(url)) {
			return;
		}
		String dir = PathManager.getApkDir();
		DownloadTask task = new DownloadTask();
		task.setUrl(url);
		task.setFilePath(dir);
		// The file name comes from the url's hash, so a restart of the same url writes over the
		// same file from the first byte.
		task.setFileName(HashUtils.hash(url) + ".apk");
		task.setKey(url + dir);
		task.setMimeType("application/vnd.android.package-archive");
		task.setTag(adKey);
		task.setPackageName(packageName);
		task.setExtra(appName);
		task.setMarkId(eventId);
		task.setStartTime(System.currentTimeMillis());
		task.setStatus(DownloadStatus.DOWNLOADING);
		// 已有的任务不再插入，只更新
		dao.insert(task);
		dao.update(task);
		Transfer t = new Transfer(task);
		// Registered before the thread runs, so isRunning is already true and a repeated start
		// returns early.
		running.put(url, t);
		report(1, adKey, 0, null);
		AppContext.execute(t);
	}

	public synchronized void pause(String adKey) {
		// Only a running transfer is paused. When nothing runs under the key, no row changes.
		Transfer t = stop(adKey);
		if (t != null) {
			t.task.setStatus(DownloadStatus.PAUSED);
			dao.update(t.task);
		}
	}

	/** 停止下载、删除未下载完的文件，记为已取消。 */
	public synchronized void cancel(String adKey) {
		Transfer t = stop(adKey);
		// With nothing running, cancel falls back to the newest row with this tag.
		DownloadTask task = t != null ? t.task : first(dao.query("tag=? order by task_id desc", new String[] { adKey }));
		// A finished or installed download keeps its file and status.
		if (task != null && task.getStatus() != DownloadStatus.DOWNLOADED
				&& task.getStatus() != DownloadStatus.INSTALLED) {
			new File(task.getFilePath() + task.getFileName()).delete();
			task.setStatus(DownloadStatus.CANCELLED);
			dao.update(task);
		}
	}

	/** 广告的任务记下包名并记为已安装。 */
	public synchronized void setInstalled(String adKey, String packageName) {
		// Marks only the newest row for the ad.
		DownloadTask task = first(dao.query("tag=? order by task_id desc", new String[] { adKey }));
		if (task != null) {
			task.setPackageName(packageName);
			task.setStatus(DownloadStatus.INSTALLED);
			dao.update(task);
		}
	}

	private Transfer stop(String adKey) {
		// Stops the first transfer found with this tag. If one tag has several urls running, each
		// call stops only one.
		for (Transfer t : running.values()) {
			if (adKey.equals(t.task.getTag())) {
				// The two-argument remove deletes the entry only while it still maps to this
				// transfer.
				running.remove(t.task.getUrl(), t);
				// 传输线程在锁内检查 stopped，此后不再写文件和数据库
				synchronized (t) {
					t.stopped = true;
				}
				return t;
			}
		}
		return null;
	}

	private static DownloadTask first(ArrayList<DownloadTask> tasks) {
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	/** step 1 开始，2 进度（value 为百分比），3 完成（text 为文件路径），4 失败（value 错误码，text 说明） */
	private void report(final int step, final String adKey, final int value, final String text) {
		// Steps 1 and 3 dispatch only the key, step 2 adds the percent, and any other step carries
		// both code and text.
		switch (step) {
		case 1:
		case 3:
			EventDispatcher.dispatch(step, adKey);
			break;
		case 2:
			EventDispatcher.dispatch(step, adKey, value);
			break;
		default:
			EventDispatcher.dispatch(step, adKey, value, text);
			break;
		}
		final ApkListener l = listener;
		if (l != null) {
			AppContext.post(new SafeRunnable() {
				@Override
				protected void hookRun() {
					switch (step) {
					case 1:
						l.onDownloadStarted(adKey);
						break;
					case 2:
						l.onDownloadProgress(adKey, value);
						break;
					case 3:
						l.onDownloadCompleted(adKey, text);
						break;
					default:
						l.onDownloadError(adKey, value, text);
						break;
					}
				}
			});
		}
	}

	private final class Transfer extends SafeRunnable {
		final DownloadTask task;
		/** pause / cancel 之后为 true；读写都在 this 锁内 */
		boolean stopped;

		Transfer(DownloadTask task) {
			this.task = task;
		}

		@Override
		protected void hookRun() {
			File file = new File(task.getFilePath() + task.getFileName());
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = UrlUtil.open(task.getUrl(), TIMEOUT_MS);
				int code = conn.getResponseCode();
				// Any status of 400 or above fails with ERROR_HTTP. For example, 404 gives "HTTP
				// 404".
				if (code >= 400) {
					fail(ERROR_HTTP, "HTTP " + code);
					return;
				}
				// An unknown length, -1, keeps the percent at 0, so no progress is reported or
				// stored until completion.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				// The directory and file are created only after checking stopped under the lock
				// that stop() also takes, so a stopped transfer creates no file.
				synchronized (this) {
					if (stopped) {
						return;
					}
					new File(task.getFilePath()).mkdirs();
					out = new FileOutputStream(file);
				}
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					done += n;
					// For example, 1000000 bytes done of 2000000 gives 50.
					int p = total > 0 ? (int) (done * 100 / total) : 0;
					synchronized (this) {
						if (stopped) {
							return;
						}
						out.write(buf, 0, n);
						// The row is written only when the percent changes, which means at most
						// about a hundred writes per download.
						if (p != percent) {
							task.setFileSize(done);
							dao.update(task);
						}
					}
					if (p != percent) {
						percent = p;
						// Reported outside the lock, so listeners don't run while stop() waits for
						// the same lock.
						report(2, task.getTag(), percent, null);
					}
				}
				synchronized (this) {
					if (stopped) {
						return;
					}
					task.setFileSize(done);
					task.setFinishTime(System.currentTimeMillis());
					task.setStatus(DownloadStatus.DOWNLOADED);
					dao.update(task);
					// Removed before step 3 is reported, so by then isRunning already returns
					// false.
					running.remove(task.getUrl(), this);
				}
				report(3, task.getTag(), 0, file.getAbsolutePath());
			} catch (IOException e) {
				// Because fail checks stopped, an I/O error after pause or cancel is neither
				// stored nor reported.
				fail(ERROR_IO, String.valueOf(e));
			} finally {
				IoUtils.close(in);
				IoUtils.close(out);
				if (conn != null) {
					conn.disconnect();
				}
				// This covers early returns and runtime errors too. The two-argument remove leaves
				// a newer transfer for the same url in place.
				running.remove(task.getUrl(), this);
			}
		}

		private void fail(int code, String msg) {
			// A paused or cancelled task keeps that status instead of being marked FAILED.
			synchronized (this) {
				if (stopped) {
					return;
				}
				task.setStatus(DownloadStatus.FAILED);
				dao.update(task);
				running.remove(task.getUrl(), this);
			}
			report(4, task.getTag(), code, msg);
		}
	}
}
