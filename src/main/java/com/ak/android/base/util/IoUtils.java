/*
 * Closes any Closeable and swallows the errors it throws.
 */
package com.ak.android.base.util;

import java.io.Closeable;

/**
 * 静默关闭（流、Cursor、SQLiteDatabase 都是 Closeable）。
 */
public final class IoUtils {

    public static void close(Closeable closeable) {
        // null is allowed, so callers can close in a finally block even when the open never
        // happened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
