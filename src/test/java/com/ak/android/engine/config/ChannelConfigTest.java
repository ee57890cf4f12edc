/*
 * Robolectric tests of ChannelConfig and PathManager. start() hands the application to the SDK
 * through bridge code 51001 and initialises AppContext before each test. prefs opens the same
 * "sdk_config" preferences that hold ChannelConfig's upload time, version, fingerprint and core
 * switch, so tests can plant or clear values there. Other checks go through bridge codes 51009 and
 * 51002, the manifest meta-data, and Robolectric's log and environment shadows.
 */
package com.ak.android.engine.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.Logger;
import com.ak.android.bridge.Bridge;
import com.ak.android.engine.core.SDKProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {
    private final Bridge bridge = new Bridge();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        bridge.invoke(51001, app);
        AppContext.init(app);
        prefs = app.getSharedPreferences("sdk_config", 0);
    }

    @Test
    public void channelComesFromMetaDataAndSetChannelBeatsIt() {
        Bundle meta = new Bundle();
        // Gives the package's manifest a meta-data bundle, which loadChannel reads "ak_channel"
        // from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        meta.putString("ak_channel", "meta_1");
        ChannelConfig.loadChannel();
        // "12345" has no letter or underscore, so the second load keeps meta_1.
        meta.putString("ak_channel", "12345");
        ChannelConfig.loadChannel();
        assertEquals("meta_1", ChannelConfig.getChannel());

        // A valid channel set through the bridge wins over meta-data; the 33-character one is
        // rejected and abc_1 stays.
        bridge.invoke(51009, "abc_1");
        bridge.invoke(51009, "a23456789012345678901234567890123");
        assertEquals("abc_1", ChannelConfig.getChannel());
        // An empty channel clears the one that was set, and meta-data's meta_1 shows through
        // again.
        bridge.invoke(51009, "");
        assertEquals("meta_1", ChannelConfig.getChannel());
    }

    @Test
    public void channelIdsNeedALetterOrUnderscoreAndAtMost32Characters() {
        // "_" alone passes, 32 characters pass and 33 fail, all digits fail, and a hyphen fails.
        assertTrue(ChannelConfig.isValidChannel("_"));
        assertTrue(ChannelConfig.isValidChannel("a2345678901234567890123456789012"));
        assertFalse(ChannelConfig.isValidChannel("12345"));
        assertFalse(ChannelConfig.isValidChannel("a23456789012345678901234567890123"));
        assertFalse(ChannelConfig.isValidChannel("ab-c"));
    }

    @Test
    public void setConfigSetsTheTestFlagAndDebugLogging() {
        bridge.invoke(51002, true, true);
        assertTrue(SDKProxy.getSdkProxy().isTest());
        Logger.debug("line in debug mode");
        bridge.invoke(51002, false, false);
        assertFalse(SDKProxy.getSdkProxy().isTest());
        Logger.debug("line out of debug mode");
        // Logs are collected under this tag; only the line written while debug logging was on may
        // appear.
        String log = ShadowLog.getLogsForTag("AKAD_[4.2.3042]").toString();
        assertTrue(log.contains("line in debug mode"));
        assertFalse(log.contains("line out of debug mode"));
    }

    @Test
    public void uploadIsDueOnceADay() {
        prefs.edit().clear().commit();
        assertTrue(ChannelConfig.isUploadDue());
        ChannelConfig.recordUploadTime();
        assertFalse(ChannelConfig.isUploadDue());
        // 86_400_000 ms is one day. An upload 23 h 59 min ago is not yet due, but one exactly a
        // day ago is, so the boundary itself counts as due.
        prefs.edit().putLong("last_upload_time", System.currentTimeMillis() - 86_400_000L + 60_000).commit();
        assertFalse(ChannelConfig.isUploadDue());
        prefs.edit().putLong("last_upload_time", System.currentTimeMillis() - 86_400_000L).commit();
        assertTrue(ChannelConfig.isUploadDue());
    }

    @Test
    public void storedSettingsAreReadAndKept() throws Exception {
        // Emptying the cached version makes getSdkVersion read "sdkv" from prefs; once that key is
        // gone it falls back to "4.2".
        ChannelConfig.sdkVersion = "";
        prefs.edit().putString("sdkv", "5.0").commit();
        assertEquals("5.0", ChannelConfig.getSdkVersion());
        ChannelConfig.sdkVersion = "";
        prefs.edit().remove("sdkv").commit();
        assertEquals("4.2", ChannelConfig.getSdkVersion());

        // fingerPrint is cleared by reflection, so getFingerPrint builds a new non-empty value and
        // stores it under "finger_print".
        java.lang.reflect.Field cached = ChannelConfig.class.getDeclaredField("fingerPrint");
        cached.setAccessible(true);
        cached.set(null, null);
        String fp = ChannelConfig.getFingerPrint();
        assertFalse(fp.isEmpty());
        assertEquals(fp, prefs.getString("finger_print", ""));
        ChannelConfig.setDefaultCoreSwitch(false);
        assertFalse(prefs.getBoolean("default_core_switch", true));
    }

    @Test
    public void foldersSitUnderTheSdkName() {
        // Core and ol (checked before mounting) and shared (checked after) stay under
        // dataDir/sllak/. The APK folder sits under filesDir/sllak/ until external storage is
        // mounted, then moves there along with adres/pic.
        String data = app.getApplicationInfo().dataDir + "/sllak/";
        assertEquals(data + "core/", PathManager.getCoreDir());
        assertEquals(data + "ol/pkg/", PathManager.getOlDirFor("pkg"));
        assertEquals(app.getFilesDir() + "/sllak/apk/", PathManager.getApkDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String ext = Environment.getExternalStorageDirectory() + "/sllak/";
        assertEquals(ext + "apk/", PathManager.getApkDir());
        assertEquals(ext + "adres/pic/", PathManager.getAdResDir());
        assertEquals(data + "shared/", PathManager.getSharedDir());
    }
}
