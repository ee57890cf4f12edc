/*
 * Drives the bridge's 59001 calls against two ads and checks which download reports reach the
 * stub. Building a ClickHandler for an ad is enough here for its key to be matched later, and no
 * click is performed. Report lines are expected only for d1, whose action type is 1. No download
 * task should exist for i1's URL or for the empty URL, even after the 21, 22 and 23 calls.
 */
package com.ak.android.bridge;

import static org.junit.Assert.*;

import com.ak.android.download.DownloadCenter;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.click.*;
import com.ak.android.stubs.AdServiceStub;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadRelevantTest {
	Bridge bridge = new Bridge();
	AdServiceStub stub;

	@Before
	public void setUp() throws Exception {
		stub = AdServiceStub.start();
		bridge.invoke(51001, RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	void ad(String key, int type, String url) throws Exception {
		new ClickHandler(new AdClickInfo(new JSONObject().put("key", key).put("actionType", type)
				.put("apkInfo", new JSONObject().put("downloadUrl", url))), new DefaultInterceptor());
	}

	String codes() {
		// Keeps download lines and joins the second word with the text after '=', so "download 41
		// key=d1" becomes "41d1"; sorting makes the order of arrival irrelevant.
		return stub.reports().stream().filter(r -> r.startsWith("download")).map(r -> r.split(" ")[1] + r.split("=")[1])
				.sorted().toList().toString();
	}

	@Test
	public void reportsGoOutForKnownKeysAndControlsOnlyForDownloadAdsWithUrl() throws Exception {
		ad("i1", 0, "http://a/i1.apk");
		ad("d1", 1, "");
		bridge.invoke(59001);
		// Calls with no arguments, or with a null array, must produce nothing.
		bridge.invoke(59001, (Object[]) null);
		bridge.invoke(59001, 1, "unknown");
		bridge.invoke(59001, 1, "d1");
		bridge.invoke(59001, 2, "d1", 50);
		bridge.invoke(59001, 3, "d1");
		bridge.invoke(59001, 4, "d1", 3, "disk full");
		bridge.invoke(59001, 5, "d1");
		bridge.invoke(59001, 6, "d1");
		for (String key : new String[]{"unknown", "i1", "d1"}) {
			bridge.invoke(59001, 21, key);
			bridge.invoke(59001, 22, key);
			bridge.invoke(59001, 23, key);
		}
		String want = "[41d1, 42d1, 43d1, 51d1, 60003d1, 61d1]";
		// Reports may arrive later, so this polls up to 250 times at 20 ms intervals before the
		// assert.
		for (int i = 0; i < 250 && !codes().equals(want); i++) {
			Thread.sleep(20);
		}
		assertEquals(want, codes());
		assertNull(DownloadCenter.getInstance().getTask("http://a/i1.apk"));
		assertNull(DownloadCenter.getInstance().getTask(""));
	}
}
