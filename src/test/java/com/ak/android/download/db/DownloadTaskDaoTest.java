/*
 * Tests DownloadTaskDao on Robolectric's SQLite. Rows are keyed by URL plus file path: a second
 * insert of the same pair is refused, and update matches on that pair. The second test writes a
 * version 1 database file by hand. It then checks that the DAO still reads that file's row and can
 * insert after DownloadDatabase opens it.
 */
package com.ak.android.download.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.ak.android.base.app.AppContext;
import com.ak.android.download.task.DownloadTask;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskDaoTest {
	DownloadTaskDao dao = new DownloadTaskDao();

	@Before
	public void setUp() {
		AppContext.init(RuntimeEnvironment.getApplication());
	}

	static DownloadTask task(String url, String path, int status) {
		DownloadTask t = new DownloadTask();
		t.setUrl(url);
		t.setFilePath(path);
		t.setStatus(status);
		return t;
	}

	@Test
	public void insertsOnceAndUpdatesByUrlAndPath() {
		assertTrue(dao.insert(task("u", "/d/", 1)));
		// Same URL and path as the first row, so insert returns false and the row keeps status 1
		// until the update below.
		assertFalse(dao.insert(task("u", "/d/", 2)));
		DownloadTask restart = task("u", "/e/", 1);
		restart.setNeedRestart(true);
		// The same URL under another path, flagged for restart, is stored as a second row.
		assertTrue(dao.insert(restart));
		assertTrue(dao.update(task("u", "/d/", 3)));
		// No row has URL u with path /f/, so update returns false.
		assertFalse(dao.update(task("u", "/f/", 4)));
		// The selection string can carry an order by clause, which puts /d/ before /e/.
		var rows = dao.query("url=? order by file_path", new String[]{"u"});
		assertEquals(3, rows.get(0).getStatus());
		assertEquals(1, rows.get(1).getStatus());
		assertFalse(rows.get(0).isNeedRestart());
		assertTrue(rows.get(1).isNeedRestart());
	}

	@Test
	public void upgradesVersionOneKeepingRows() {
		String path = DownloadDatabase.getInstance().getWritableDatabase().getPath();
		// The helper is closed and its file deleted so that the next open finds only the hand-made
		// version 1 file.
		DownloadDatabase.getInstance().close();
		SQLiteDatabase.deleteDatabase(new File(path));
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
		v1.execSQL("create table downloadTask(task_id integer primary key,mark_id text,url text,mime_type text,"
				+ "file_name text,file_path text,file_size integer,start_time integer,finish_time integer,"
				+ "status integer,need_restart integer,package_name text,extra text,tag text)");
		v1.execSQL("insert into downloadTask(url,file_path,status,tag) values('old','/d/',3,'k1')");
		// setVersion writes user_version, which SQLiteOpenHelper compares with its own version
		// when it opens the file.
		v1.setVersion(1);
		v1.close();
		DownloadTask old = dao.query("tag=?", new String[]{"k1"}).get(0);
		// The old row's key is its URL and file path joined: 'old' + '/d/'.
		assertEquals("old/d/", old.getKey());
		assertEquals(3, old.getStatus());
		// A successful insert after the open shows the table is still usable.
		assertTrue(dao.insert(task("new", "/d/", 1)));
	}
}
