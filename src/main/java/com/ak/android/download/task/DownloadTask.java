/*
 * A mutable record of one download row, filled in by DownloadCenter and written back through
 * DownloadTaskDao. The full file path is filePath followed by fileName.
 */
package com.ak.android.download.task;

/**
 * 一条下载任务（downloadTask 表的一行）。filePath 是保存文件的目录，以分隔符结尾；key 是 url + filePath；
 * tag 是广告的 key。
 */
public final class DownloadTask {
	private int taskId;
	private String markId;
	private String url;
	private String mimeType;
	private String fileName;
	private String filePath;
	/**
	 * While downloading, this holds the bytes written so far, updated when the percent changes; at
	 * completion it holds the final count.
	 */
	private long fileSize;
	/**
	 * Set from System.currentTimeMillis() when a download starts. finishTime is set the same way
	 * when it completes.
	 */
	private long startTime;
	private long finishTime;
	/**
	 * Holds one of the DownloadStatus values.
	 */
	private int status;
	private boolean needRestart;
	private String packageName;
	/**
	 * DownloadCenter.start stores the app name here.
	 */
	private String extra;
	private String extra2;
	private String extra3;
	private String extra4;
	private String extra5;
	private String key;
	/**
	 * The ad key that pause, cancel and setInstalled search by.
	 */
	private String tag;

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getMarkId() {
		return markId;
	}

	public void setMarkId(String markId) {
		this.markId = markId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isNeedRestart() {
		return needRestart;
	}

	public void setNeedRestart(boolean needRestart) {
		this.needRestart = needRestart;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public String getExtra4() {
		return extra4;
	}

	public void setExtra4(String extra4) {
		this.extra4 = extra4;
	}

	public String getExtra5() {
		return extra5;
	}

	public void setExtra5(String extra5) {
		this.extra5 = extra5;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
