/*
 * Builds view and dial intents for deep links, phone numbers and browsers, then hands them to
 * start. Empty input returns false without building an intent.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

/**
 * 调起外部页面：deeplink、拨号、浏览器。true 表示确实启动了一个 Activity。
 */
public final class QHActionUtils {

    public static boolean openDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean callPhone(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // ACTION_DIAL only fills in the number in a dialer. It does not place the call.
        return start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static boolean openTargetBrowser(String pkg, String url) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only the given package may handle the url. If that app is missing, resolveActivity fails
        // and the method returns false.
        intent.setPackage(pkg);
        return start(intent);
    }

    public static boolean openSystemBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CATEGORY_BROWSABLE limits the choice to Activities that may be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(intent);
    }

    /** Starts the Activity that takes the intent; false when none can or it fails to start. */
    public static boolean start(Intent intent) {
        Context context = AppContext.getContext();
        // Checking resolution first avoids the exception that startActivity throws when no
        // Activity matches.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // NEW_TASK lets the start work from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.error("start activity failed: " + e);
            return false;
        }
    }
}
