/*
 * Clicks ads through DownloadInterceptor and OpenInterceptor and checks what each one passes to
 * EventCallback. Every ad asks for package p.<key> at minVersion 3 with extraJson {a:1}, and each
 * event carries the action type and a JSON extra with the key added. Installing packages changes
 * the outcome. With version 3 installed, the click gives a 'click 65' report instead of an event,
 * while version 2 still gives an event, and the last toast shown is 应用已被禁止启动.
 */
package com.ak.android.download.event;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.*;
import com.ak.android.SdkTestBase;
import com.ak.android.engine.click.*;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InterceptorTest extends SdkTestBase {
	List<String> events = new ArrayList<>();
	/**
	 * Records each event as its type, a space and its extra, in call order.
	 */
	EventCallback cb = (event, extra) -> events.add(event + " " + extra);

	private void click(ClickInterceptor ci, String key, int actionType) throws Exception {
		// org.json accepts the unquoted keys and values in this JSON text.
		new ClickHandler(ad("{key:" + key + ",actionType:" + actionType + ",action:{params:{path:u}},apkInfo:{packageName:p."
				+ key + ",minVersion:3,extraJson:{a:1}}}"), ci).performClick(app);
	}

	/**
	 * Adds a package named p.<key> with the given versionCode and ApplicationInfo flags to
	 * Robolectric's package manager.
	 */
	private void install(String key, int versionCode, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = "p." + key;
		p.versionCode = versionCode;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	@Test
	public void clicksBecomeEventsOrInstalledAppReports() throws Exception {
		click(new DownloadInterceptor(cb), "d", 1);
		click(new DownloadInterceptor(cb), "i", 0);
		click(new OpenInterceptor(0, cb), "o", 0);
		// OpenInterceptor(2) gives no event for this ad, as the expected list shows.
		click(new OpenInterceptor(2, cb), "x", 0);
		install("a", 3, 0);
		install("s", 5, ApplicationInfo.FLAG_STOPPED);
		install("old", 2, 0);
		click(new DownloadInterceptor(cb), "a", 1);
		click(new DownloadInterceptor(cb), "s", 1);
		click(new DownloadInterceptor(cb), "old", 1);
		assertTrue(reported("click 65 key=a"));
		assertEquals("应用已被禁止启动", ShadowToast.getTextOfLatestToast());
		// There are four events: d and old carry extraJson, i and o carry the action params, and
		// x, a and s add none.
		assertEquals("[1 {\"a\":1,\"key\":\"d\"}, 0 {\"path\":\"u\",\"key\":\"i\"}, 0 {\"path\":\"u\",\"key\":\"o\"}, "
				+ "1 {\"a\":1,\"key\":\"old\"}]", events.toString());
	}
}
