package com.ak.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ak.android.bridge.Bridge;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.cloud.CloudSwitch;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.config.PathManager;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.stubs.AdServiceStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric (the stand-in for an Android app here) against the
 * ad service stand-in in stubs/: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    Application app;
    Bridge bridge;
    AdServiceStub service;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = AdServiceStub.start();
        try {
            start();
            LoadingExample.run(this);
            VideoExample.run(this);
            DownloadExample.run(this);
            ClickExample.run(this);
        } finally {
            service.stop();
        }
    }

    /** The app's manifest names its channel; the SDK starts, is set up and told its channel. */
    private void start() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ak_channel", "meta_ch1");
        bridge = new Bridge();
        System.out.println("tag before init: '" + bridge.getTag() + "'");
        bridge.invoke(51001, app);
        Object sdkInfo = ChannelConfig.getSdkInfo();
        bridge.invoke(51001, app);
        System.out.println("tag: " + bridge.getTag() + ", sdk info kept on a second init: " + (sdkInfo == ChannelConfig.getSdkInfo()));
        System.out.println("channel from meta-data: " + ChannelConfig.getChannel());
        System.out.println("provider authority: " + ChannelConfig.providerAuthority);
        bridge.invoke(51002, true, true);
        System.out.println("debug and test set: test ads " + SDKProxy.getSdkProxy().isTest());
        for (String channel : new String[]{"abc_1", "12345", ""}) {
            bridge.invoke(51009, channel);
            System.out.println("channel after 51009 '" + channel + "': " + ChannelConfig.getChannel());
        }
        bridge.invoke(51009, "abc_1");
        System.out.println("fingerprint: " + ChannelConfig.getFingerPrint());
        System.out.println("apk dir: " + PathManager.getApkDir() + ", core dir: " + PathManager.getCoreDir());
        waitFor(() -> CloudSwitch.isEnabled(), 5000);
        System.out.println("cloud confirmed at start: ads " + CloudSwitch.isEnabled() + ", landing page "
                + CloudSwitch.isLandingPageEnabled() + "; next upload due: " + ChannelConfig.isUploadDue());
    }

    /** A host object the SDK calls back: it keeps and prints each call and answers with answer. */
    static class Host implements DynamicObject {
        final String name;
        final List<Object[]> calls = new ArrayList<Object[]>();
        Object answer;

        Host(String name) {
            this.name = name;
        }

        @Override
        public synchronized Object invoke(int code, Object... params) {
            System.out.println(name + " <- " + code + " " + Arrays.deepToString(params));
            calls.add(params == null ? new Object[]{code} : concat(code, params));
            return answer;
        }

        @Override
        public String getTag() {
            return name;
        }

        synchronized Object[] last() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }

        private static Object[] concat(int code, Object[] params) {
            Object[] all = new Object[params.length + 1];
            all[0] = code;
            System.arraycopy(params, 0, all, 1, params.length);
            return all;
        }
    }

    /** Loads ads for the spaces with invoke code 51010 (native) or 51011 (video) and waits for the answer. */
    Object[] load(int code, String... spaces) throws InterruptedException {
        ArrayList list = new ArrayList();
        for (String space : spaces) {
            list.add(new Object[]{space});
        }
        final Host listener = new Host("listener " + code);
        Object loader = bridge.invoke(code, app, listener, list);
        ((com.ak.android.engine.core.AdLoader) loader).loadAds();
        waitFor(() -> listener.last() != null, 10000);
        return listener.last();
    }

    /** Runs the main thread's work until the condition holds or the time is up. */
    static boolean waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
