/*
 * Builds one MD5 hex string from the device's Build fields and ANDROID_ID. The result is kept in a
 * static field. Until init runs, getFingerPrint returns "".
 */
package com.ak.android.base.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

/**
 * 设备指纹：稳定的设备信息（Build 字段与 ANDROID_ID）的 MD5，取不到时为 ""。
 */
public final class FingerPrintUtils {
    private static String fingerPrint = "";

    public static void init() {
        String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String[] values = { Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.BOARD,
                Build.HARDWARE, Build.FINGERPRINT, androidId };
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                // Empty values are skipped, and each kept value ends with '|'. For example, brand
                // "x" and model "y" alone give "x|y|" before hashing.
                sb.append(value).append('|');
            }
        }
        // When every value is empty, the field stays "" instead of holding the hash of an empty
        // string.
        fingerPrint = sb.length() == 0 ? "" : HashUtils.hash(sb.toString());
    }

    public static String getFingerPrint() {
        return fingerPrint;
    }
}
