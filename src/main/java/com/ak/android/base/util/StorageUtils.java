/*
 * Returns directory paths that end in a separator, so callers can append file names directly.
 */
package com.ak.android.base.util;

import android.os.Environment;

import com.ak.android.base.app.AppContext;

import java.io.File;

/**
 * 存储目录，均以分隔符结尾。
 */
public final class StorageUtils {

    /** 外部存储根目录；未挂载或不可写时为 ""。 */
    public static String getExternalDir() {
        // Storage that is unmounted or read-only gives "" instead of a path callers would fail to
        // write to.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.canWrite()) {
            return "";
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getInternalDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The app's private data root, one level above the files directory that getInternalDir
     * returns.
     */
    public static String getDataDir() {
        return AppContext.getContext().getApplicationInfo().dataDir + File.separator;
    }
}
