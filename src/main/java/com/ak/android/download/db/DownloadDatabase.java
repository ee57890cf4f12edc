/*
 * Opens the shared SQLite database that holds the downloadTask table. It creates the table with
 * every column on first use, adds the newer columns when upgrading from version 1, and rebuilds
 * the table when the version goes down. Callers get the one helper through getInstance and must
 * handle a null database from either getter, because both return null instead of throwing when
 * opening fails.
 */
package com.ak.android.download.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ak.android.base.app.AppContext;
import com.ak.android.download.DownloadConfig;

/**
 * 下载sqlite数据库管理。
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
	// Database version
	private static final int VERSION = 2;

	/**
	 * Created eagerly when the class loads, so the null check in getInstance only matters if this
	 * field is ever cleared.
	 */
	private static DownloadDatabase instance = new DownloadDatabase();

	private DownloadDatabase() {
		super(AppContext.getContext(), DownloadConfig.DATABASE_NAME, null, VERSION);
	}

	public static synchronized DownloadDatabase getInstance() {
		if (instance == null)
			instance = new DownloadDatabase();
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String SQL = "create table downloadTask(task_id integer primary key" +
				",mark_id text" +
				",url text" +
				",mime_type text" +
				",file_name text" +
				",file_path text" +
				",file_size integer" +
				",start_time integer" +
				",finish_time integer" +
				",status integer" +
				",need_restart integer" +
				",package_name text" +
				",extra text" +
				",extra_2 text" +
				",extra_3 text" +
				",extra_4 text" +
				",extra_5 text" +
				",key text" +
				",tag text" +
				")";
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 needs work here: upgrading from it adds extra_2 to extra_5 and key, which
		// onCreate already includes for new databases.
		if (oldVersion == 1) {
			String tempAlter = "ALTER TABLE downloadTask ADD ";
			db.execSQL(tempAlter + "extra_2 text;");
			db.execSQL(tempAlter + "extra_3 text;");
			db.execSQL(tempAlter + "extra_4 text;");
			db.execSQL(tempAlter + "extra_5 text;");
			db.execSQL(tempAlter + "key text;");
			// Fills the new key column for old rows by joining url and file_path, so a row with
			// url "A" and file_path "/b" gets key "A/b".
			db.execSQL("UPDATE downloadTask SET key=url||file_path;");
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored task, and onCreate then recreates it empty at
		// the current layout.
		String SQL = "DROP TABLE IF EXISTS downloadTask;";
		db.execSQL(SQL);
		onCreate(db);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			// Any Throwable raised while opening yields null, so every caller must check the
			// result before use.
			db = super.getWritableDatabase();
		} catch (Throwable e) {
		}
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (Throwable e) {
		}
		return db;
	}

}
