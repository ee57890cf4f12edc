/*
 * Tests downloads end to end against an AdServiceStub. setUp starts the SDK, registers a host
 * object that records every code it is given, loads ads for space download_1 and keeps the first
 * ad from the 52001 call. Tests then drive that ad through ClickHandler.performClick or bridge
 * 59001 calls. They check three things: DownloadStatus for the ad's URL and package, the
 * DownloadTask that DownloadCenter holds along with its file, and the stub's report lines. waitFor
 * runs the main looper and polls because these results arrive asynchronously.
 */
package com.ak.android.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.Uri;
import android.os.Looper;

import com.ak.android.base.app.AppContext;
import com.ak.android.bridge.*;
import com.ak.android.download.task.DownloadTask;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.click.*;
import com.ak.android.engine.config.PathManager;
import com.ak.android.engine.core.AdLoader;
import com.ak.android.provider.AKProvider;
import com.ak.android.stubs.AdServiceStub;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {
	Application app = RuntimeEnvironment.getApplication();
	Bridge bridge = new Bridge();
	AdServiceStub stub;
	/**
	 * Holds every code the SDK passes to the host, in order of arrival.
	 */
	List heard = new Vector();
	AdClickInfo ad;
	ClickHandler click;

	@Before
	public void setUp() throws Exception {
		stub = AdServiceStub.start();
		bridge.invoke(51001, app);
		AppContext.init(app);
		DynamicObject host = new DynamicObject() {
			public Object invoke(int code, Object... p) {
				// Only a 52001 call replaces ad, taking the first AdClickInfo from the list in its
				// first argument; other codes leave it unchanged.
				ad = code == 52001 ? (AdClickInfo) ((List) p[0]).get(0) : ad;
				return heard.add(code);
			}
			public String getTag() {
				return "host";
			}
		};
		bridge.invoke(51012, host);
		ArrayList spaces = new ArrayList();
		// One ad space, given as an Object[] whose first element is the space id.
		spaces.add(new Object[]{"download_1"});
		((AdLoader) bridge.invoke(51010, app, host, spaces)).loadAds();
		// Every test needs an ad, so setUp fails here if none arrives.
		waitFor(() -> ad != null);
		click = new ClickHandler(ad, new DefaultInterceptor());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries up to 500 times 20 ms apart, about 10 s, running the main looper before each
		// sleep; the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	int status() {
		return DownloadStatus.query(ad.apkInfo.downloadUrl, ad.apkInfo.packageName);
	}

	DownloadTask task() {
		return DownloadCenter.getInstance().getTask(ad.apkInfo.downloadUrl);
	}

	File file() {
		// Joins the task's path and name directly, with no separator added.
		return new File(task().getFilePath() + task().getFileName());
	}

	boolean reported(String line) {
		// Requires an exact line: the report text, then " key=", then the ad's key.
		return stub.reports().contains(line + " key=" + ad.getKey());
	}

	@Test
	public void clickDownloadsIntoApkDirKeepsTaskAndReports() throws Exception {
		click.performClick(app);
		// Waits for status 3, host code 52033 and both report lines, in any order of arrival.
		waitFor(() -> status() == 3 && heard.contains(52033) && reported("download 43") && reported("download 42"));
		assertTrue(heard.contains(52031));
		assertEquals(PathManager.getApkDir(), task().getFilePath());
		// The file on disk must have the full size the task recorded.
		assertEquals(task().getFileSize(), file().length());
	}

	@Test
	public void hostPausesCancelsClearsListenerAndFailureReports() throws Exception {
		stub.apkSlowMs = 300;
		bridge.invoke(59001, 21, ad.getKey());
		// Waits until some bytes are on disk, so the 22 call lands on a running download, after
		// which the status must be PAUSED; after 23 the task must be CANCELLED with its file gone.
		waitFor(() -> task().getFileSize() > 0);
		bridge.invoke(59001, 22, ad.getKey());
		assertEquals(DownloadStatus.PAUSED, status());
		bridge.invoke(59001, 23, ad.getKey());
		assertEquals(DownloadStatus.CANCELLED, task().getStatus());
		assertFalse(file().exists());
		// Called without a host; the empty heard check at the end shows that nothing reaches the
		// old host after this.
		bridge.invoke(51012);
		shadowOf(Looper.getMainLooper()).idle();
		heard.clear();
		// Points the ad at a stub path that this test expects to fail, leading to FAILED and a
		// 60001 report.
		ad.apkInfo.downloadUrl = stub.base() + "/apk/none";
		bridge.invoke(59001, 21, ad.getKey());
		waitFor(() -> status() == DownloadStatus.FAILED && reported("download 60001"));
		assertTrue(heard.isEmpty());
	}

	@Test
	public void secondClickWaitsInstallsOrReportsByStatus() throws Exception {
		stub.apkSlowMs = 200;
		click.performClick(app);
		// A second click while the first download is still running shows only the 正在下载 toast with
		// the app name.
		click.performClick(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载:" + ad.action.appName, ShadowToast.getTextOfLatestToast());
		waitFor(() -> status() == 3);
		ComponentName installer = new ComponentName("i", "i.I");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("content");
		filter.addDataType("application/vnd.android.package-archive");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(installer);
		pm.addIntentFilterForActivity(installer, filter);
		// Registers AKProvider under the authority that the install intent's URI uses.
		Robolectric.buildContentProvider(AKProvider.class).create("com.ak.android.akadsdkprovider");
		click.performClick(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("content://com.ak.android.akadsdkprovider/" + task().getFileName(), started.getDataString());
		// Reading through the resolver must yield the task's full size, so the provider serves the
		// downloaded file.
		assertEquals(task().getFileSize(), app.getContentResolver().openInputStream(started.getData()).readAllBytes().length);
		assertEquals(DownloadStatus.INSTALLED, status());
		// the content:// installer alone also reports the package's arrival
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.apkInfo.packageName)));
		waitFor(() -> reported("download 51"));
		// Gives the package a launchable activity; enabled setting 2 is PackageManager's disabled
		// state, which leads to the 禁止启动 toast, and setting 1 enables the package again.
		pm.addActivityIfNotPresent(new ComponentName(ad.apkInfo.packageName, "a.A"));
		app.getPackageManager().setApplicationEnabledSetting(ad.apkInfo.packageName, 2, 0);
		click.performClick(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("应用已被禁止启动", ShadowToast.getTextOfLatestToast());
		app.getPackageManager().setApplicationEnabledSetting(ad.apkInfo.packageName, 1, 0);
		click.performClick(app);
		waitFor(() -> reported("click 65"));
		// The broadcast and the later clicks together leave exactly one 'download 51' line.
		assertEquals(1, Collections.frequency(stub.reports(), "download 51 key=" + ad.getKey()));
	}
}
