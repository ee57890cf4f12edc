/*
 * Maps DownloadTask objects to rows of the downloadTask table and back, using the shared
 * DownloadDatabase helper on every call. Rows are matched by the url and file_path pair on insert
 * and update, and by key on delete. Query takes a caller-supplied WHERE clause. Each method is
 * synchronized on the DAO instance, opens its own database handles and closes them before
 * returning. When the database cannot be opened, a method reports false or an empty list instead
 * of throwing.
 */
package com.ak.android.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ak.android.base.util.IoUtils;
import com.ak.android.download.task.DownloadTask;

import java.util.ArrayList;

/**
 * 下载任务数据库数据操作。
 */
public final class DownloadTaskDao {

	/**
	 * 插入任务。
	 * 
	 * @param task 任务对象
	 * @return true 插入成功，false插入失败。
	 */
	public synchronized boolean insert(DownloadTask task) {
		boolean flag = false;
		DownloadDatabase database = DownloadDatabase.getInstance();
		// Both handles are needed, the readable one for the duplicate check and the writable one
		// for the insert; if either is null, nothing is written and false is returned.
		SQLiteDatabase db = database.getReadableDatabase();
		SQLiteDatabase writeDB = database.getWritableDatabase();
		if (db != null && writeDB != null) {
			Cursor cursor = db.query("downloadTask", null,
					"url=? and file_path=?",
					new String[] { task.getUrl(), task.getFilePath() }, null, null, null);
			try {
				// A row with the same url and file_path already exists, so the insert is skipped
				// and false is returned.
				if (cursor.getCount() <= 0) {
					ContentValues values = new ContentValues();
					values.put("url", task.getUrl());
					values.put("mime_type", task.getMimeType());
					values.put("file_name", task.getFileName());
					values.put("file_path", task.getFilePath());
					values.put("start_time", task.getStartTime());
					values.put("finish_time", task.getFinishTime());
					values.put("file_size", task.getFileSize());
					values.put("status", task.getStatus());
					// The boolean is bound as an integer, and query turns it back into true only
					// when the column equals 1.
					values.put("need_restart", task.isNeedRestart());
					values.put("extra", task.getExtra());
					values.put("mark_id", task.getMarkId());
					values.put("package_name", task.getPackageName());
					values.put("tag", task.getTag());
					values.put("extra_2", task.getExtra2());
					values.put("extra_3", task.getExtra3());
					values.put("extra_4", task.getExtra4());
					values.put("extra_5", task.getExtra5());
					values.put("key", task.getKey());
					// task_id is not put into the values, so SQLite assigns the primary key;
					// insert returns the new row id, or -1 on failure.
					long row = writeDB.insert("downloadTask", "url", values);
					flag = row != -1;
				}
			} finally {
				// Closed in finally so the cursor and both handles are released even when the
				// query or the insert throws.
				IoUtils.close(cursor);
				IoUtils.close(writeDB);
				IoUtils.close(db);
			}
		}
		return flag;
	}

	/**
	 * 删除任务。
	 * 
	 * @param key 任务的key
	 * @return true 删除成功，false删除失败。
	 */
	public synchronized boolean deleteByKey(String key) {
		boolean flag = false;
		DownloadDatabase database = DownloadDatabase.getInstance();
		SQLiteDatabase writeDB = database.getWritableDatabase();
		if (writeDB != null) {
			try {
				// Several rows can share a key; all of them are removed, and the result is true
				// when at least one was.
				int row = writeDB.delete("downloadTask", "key=?",
						new String[] { key });
				flag = row > 0;
			} finally {
				IoUtils.close(writeDB);
			}
		}
		return flag;
	}

	/**
	 * 更新下载任务的信息。
	 * 
	 * @param task 下载任务对象
	 * @return true 更新成功，false更新失败。
	 */
	public synchronized boolean update(DownloadTask task) {
		boolean flag = false;
		DownloadDatabase database = DownloadDatabase.getInstance();
		SQLiteDatabase writeDB = database.getWritableDatabase();
		if (writeDB != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("mime_type", task.getMimeType());
				values.put("file_name", task.getFileName());
				// file_path is written with the same value it is matched on, and url is not
				// written, so neither matching column changes through update.
				values.put("file_path", task.getFilePath());
				values.put("start_time", task.getStartTime());
				values.put("finish_time", task.getFinishTime());
				values.put("file_size", task.getFileSize());
				values.put("status", task.getStatus());
				values.put("need_restart", task.isNeedRestart());
				values.put("extra", task.getExtra());
				values.put("mark_id", task.getMarkId());
				values.put("package_name", task.getPackageName());
				values.put("tag", task.getTag());
				values.put("extra_2", task.getExtra2());
				values.put("extra_3", task.getExtra3());
				values.put("extra_4", task.getExtra4());
				values.put("extra_5", task.getExtra5());
				values.put("key", task.getKey());
				int row = writeDB.update("downloadTask", values,
						"url=? and file_path=?",
						new String[] { task.getUrl(), task.getFilePath() });
				// Zero rows means no stored task had this url and file_path; any exception also
				// leaves the result false.
				flag = row > 0;
			} catch (Throwable e) {
			} finally {
				IoUtils.close(writeDB);
			}
		}
		return flag;
	}

	/**
	 * 查询对应类型的下载任务。
	 * 
	 * @param selection 查询条件
	 * @param selectionArgs 参数
	 * @return 符合查询条件的下载任务列表。
	 */
	public synchronized ArrayList<DownloadTask> query(String selection, String[] selectionArgs) {
		DownloadDatabase db = DownloadDatabase.getInstance();
		SQLiteDatabase readDB = db.getReadableDatabase();
		ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
		if (readDB != null) {
			// The selection is placed verbatim after WHERE, so it must be a complete, non-empty
			// condition with values passed as ? placeholders; for example, query("key=?", new
			// String[] { k }) loads every task whose key is k.
			Cursor cursor = readDB.rawQuery("SELECT * FROM downloadTask WHERE " + selection,
					selectionArgs);
			try {
				while (cursor.moveToNext()) {
					DownloadTask task = new DownloadTask();
					// task_id is the only column read here that insert and update never write.
					task.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
					task.setMarkId(cursor.getString(cursor.getColumnIndex("mark_id")));
					task.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					task.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
					task.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
					task.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
					task.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
					task.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
					task.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
					task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					task.setNeedRestart(cursor.getInt(cursor.getColumnIndex("need_restart")) == 1);
					task.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
					task.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
					task.setTag(cursor.getString(cursor.getColumnIndex("tag")));
					task.setExtra2(cursor.getString(cursor.getColumnIndex("extra_2")));
					task.setExtra3(cursor.getString(cursor.getColumnIndex("extra_3")));
					task.setExtra4(cursor.getString(cursor.getColumnIndex("extra_4")));
					task.setExtra5(cursor.getString(cursor.getColumnIndex("extra_5")));
					task.setKey(cursor.getString(cursor.getColumnIndex("key")));
					tasks.add(task);
				}
			} finally {
				IoUtils.close(cursor);
				IoUtils.close(readDB);
			}
		}
		// Empty when the database could not be opened or when no row matched.
		return tasks;
	}
}
