package com.ak.android.base.util;

import android.util.Log;

import com.ak.android.bridge.DynamicObject;

/**
 * The SDK's log, under the tag of the bound bridge. Nothing is logged while disabled; debug lines
 * only in debug mode.
 */
public final class Logger {
    private static String sTag = "AKAD";
    private static boolean sDebug = false;
    private static boolean sEnabled = true;

    public static void bind(DynamicObject bridge) {
        String tag = bridge.getTag();
        if (tag != null && !tag.isEmpty()) {
            sTag = tag;
        }
    }

    public static void setDebug(boolean debug, boolean enabled) {
        sDebug = debug;
        sEnabled = enabled;
    }

    public static void debug(String msg) {
        if (sEnabled && sDebug) {
            Log.d(sTag, msg);
        }
    }

    public static void info(String msg) {
        if (sEnabled) {
            Log.i(sTag, msg);
        }
    }

    public static void error(String msg) {
        if (sEnabled) {
            Log.e(sTag, msg);
        }
    }
}
