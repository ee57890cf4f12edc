/*
 * Package-manager queries: whether another app is installed, enabled, stopped or launchable;
 * opening an APK with the installer; reading this app's meta-data; and finding the authority of
 * one of this app's providers. Failed lookups become false, null or "", and these methods don't
 * throw.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

import java.io.File;

/**
 * 应用相关：安装状态、安装、meta-data 与本应用的 ContentProvider。
 */
public final class AppUtils {

    /** 已安装且未被禁用。 */
    public static boolean isInstalled(String pkg) {
        ApplicationInfo info = getAppInfo(pkg);
        return info != null && info.enabled;
    }

    /** 已安装且启动过（不处于 stopped 状态）。 */
    public static boolean isActived(String pkg) {
        ApplicationInfo info = getAppInfo(pkg);
        // The answer is false when the app is missing, and true only when FLAG_STOPPED is clear.
        return info != null && (info.flags & ApplicationInfo.FLAG_STOPPED) == 0;
    }

    /** 已安装，但被禁用或没有启动入口。 */
    public static boolean isLaunchDisabled(String pkg) {
        ApplicationInfo info = getAppInfo(pkg);
        // A missing app gives false. An installed app counts when it is disabled or has no launch
        // intent.
        return info != null && (!info.enabled
                || AppContext.getContext().getPackageManager().getLaunchIntentForPackage(pkg) == null);
    }

    /** params: {adKey, apkPath}。用系统安装器打开 file:// 地址，无法启动时返回 false。 */
    public static boolean install(String[] params) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only params[1], the APK file path, goes into the intent. params[0] only appears in the
        // log line.
        intent.setDataAndType(Uri.fromFile(new File(params[1])), "application/vnd.android.package-archive");
        // Android 7+ 不允许把 file:// 地址交给其他应用（FileUriExposedException），此时返回 false
        Logger.debug("install " + params[0] + ": " + params[1]);
        // start returns false when no Activity resolves the intent or startActivity throws.
        return QHActionUtils.start(intent);
    }

    public static String getMetaData(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Values of any type become text, so integer meta-data 5 gives "5". A missing key or
            // an app with no meta-data gives "".
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 本应用中类名为 className 且 authority 以 suffix 结尾的 provider 的 authority，没有时为 ""。 */
    public static String getProviderAuthority(String className, String suffix) {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (className.equals(provider.name) && provider.authority != null) {
                        // A provider may declare several authorities joined by ";". For
                        // "a.b;a.b.files" with suffix ".files", the answer is "a.b.files".
                        for (String authority : provider.authority.split(";")) {
                            if (authority.endsWith(suffix)) {
                                return authority;
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("getProviderAuthority: " + e);
        }
        return "";
    }

    private static ApplicationInfo getAppInfo(String pkg) {
        // A null or empty package name counts as not installed, without asking the package
        // manager.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return AppContext.getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
