package com.ak.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ak.android.download.DownloadCenter;
import com.ak.android.download.DownloadStatus;
import com.ak.android.download.task.DownloadTask;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.click.ClickHandler;
import com.ak.android.engine.click.DefaultInterceptor;

import java.util.ArrayList;
import java.util.Arrays;

/** Downloads and installs: an ad's APK downloads, is kept in the task database, installs, and reports. */
class DownloadExample {
    static void run(HostExample host) throws Exception {
        HostExample.Host apk = new HostExample.Host("apk listener");
        host.bridge.invoke(51012, apk);
        ArrayList ads = (ArrayList) host.load(51010, "download_1", "download_2")[1];
        final AdClickInfo ad = (AdClickInfo) ads.get(0);
        final AdClickInfo ad2 = (AdClickInfo) ads.get(1);
        ClickHandler click = new ClickHandler(ad, new DefaultInterceptor());
        new ClickHandler(ad2, new DefaultInterceptor());

        // A click from a non-Activity context downloads at once.
        click.performClick(host.app);
        HostExample.waitFor(() -> status(ad) == DownloadStatus.DOWNLOADED && apk.calls.size() >= 3, 10000);
        HostExample.waitFor(() -> reports(host, ad).size() >= 4, 5000);
        DownloadTask task = DownloadCenter.getInstance().getTask(ad.apkInfo.downloadUrl);
        System.out.println("task row: url=" + task.getUrl() + " file=" + task.getFilePath() + task.getFileName()
                + " size=" + task.getFileSize() + " status=" + task.getStatus() + " tag=" + task.getTag()
                + " package=" + task.getPackageName() + " app=" + task.getExtra());
        System.out.println("stand-in got: " + reports(host, ad));
        System.out.println("apk listener heard: " + Arrays.deepToString(apk.calls.toArray()));

        // The second click installs it, once an installer is there.
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        click.performClick(host.app);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        System.out.println("second click started: " + (started == null ? null : started.getData()));
        System.out.println("status after install: " + status(ad));
        // The system tells of the new package: the SDK reports 51.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.apkInfo.packageName)));
        HostExample.waitFor(() -> reports(host, ad).contains("download 51 key=" + ad.getKey()), 5000);
        System.out.println("stand-in got after the install: " + reports(host, ad));

        // A second download, slowed, paused and cancelled by the host.
        host.service.apkSlowMs = 300;
        host.bridge.invoke(59001, 21, ad2.getKey());
        HostExample.waitFor(() -> DownloadCenter.getInstance().getTask(ad2.apkInfo.downloadUrl).getFileSize() > 0, 5000);
        System.out.println("second download status: " + status(ad2));
        host.bridge.invoke(59001, 22, ad2.getKey());
        System.out.println("after pause (22): " + status(ad2));
        host.bridge.invoke(59001, 23, ad2.getKey());
        System.out.println("after cancel (23): " + status(ad2));
        host.service.apkSlowMs = 0;
        host.bridge.invoke(51012);
    }

    static int status(AdClickInfo ad) {
        return DownloadStatus.query(ad.apkInfo.downloadUrl, ad.apkInfo.packageName);
    }

    static ArrayList<String> reports(HostExample host, AdClickInfo ad) {
        ArrayList<String> mine = new ArrayList<String>();
        for (String r : host.service.reports()) {
            if (r.startsWith("download ") && r.endsWith("key=" + ad.getKey())) {
                mine.add(r);
            }
        }
        return mine;
    }
}
