/*
 * Formats milliseconds as zero-padded minutes and seconds.
 */
package com.ak.android.base.util;

import java.util.Locale;

/**
 * 毫秒 -> "mm:ss"。
 */
public final class TimeFormatter {

    public static String format(int ms) {
        // Leftover milliseconds are dropped, and minutes have no cap: 125000 gives "02:05", and
        // 6000000 gives "100:00".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
