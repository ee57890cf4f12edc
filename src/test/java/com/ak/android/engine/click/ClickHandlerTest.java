/*
 * Robolectric tests of ad click handling. click() builds a ClickHandler for an ad JSON made of a
 * fixed action and extra part plus a per-test fragment, runs performClick on the shared activity
 * and returns the newest dialog; open() calls DeepLinkHandler.openUrl directly. Results are
 * checked through the activities started, the callback codes collected, the report lines the local
 * ad service recorded and, for in-app pages, a host object registered through the bridge.
 */
package com.ak.android.engine.click;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import com.ak.android.SdkTestBase;
import com.ak.android.base.landingpage.ActivityBridge;
import com.ak.android.bridge.*;
import com.ak.android.engine.cloud.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ClickHandlerTest extends SdkTestBase {
	Object[] opened = new Object[3];

	private Dialog click(String json) throws Exception {
		// The download URL ends in the fragment's hashCode, so each click asks the local service
		// for its own APK name; a negative hash still ends in ".apk" and is served.
		ClickHandler h = new ClickHandler(ad("{action:{params:{path:'http://h/p',browser_pkg:'com.browser'},downloadUrl:'"
				+ stub.base() + "/apk/" + json.hashCode() + ".apk',appName:A},extra:{desc:D}," + json + "}"),
				new DefaultInterceptor());
		h.setCallback(callback);
		h.performClick(activity);
		idle();
		// When a click opens no new dialog, this still returns the last dialog shown earlier in
		// the test.
		return ShadowDialog.getLatestDialog();
	}

	private TextView view(Dialog d, String name) {
		// Finds the confirm dialog's views by resource name, so "tv_title" looks up
		// ak_download_confirm_tv_title.
		return d.findViewById(app.getResources().getIdentifier("ak_download_confirm_" + name, "id", "com.ak.android"));
	}

	private boolean open(String url, int type) {
		return DeepLinkHandler.openUrl(app, "k", url, type);
	}

	@Test
	public void clickOpensDeepLinkElseByActionType() throws Exception {
		click("key:d,actionType:0,deepLink:'example://x'");
		click("key:i,actionType:0");
		click("key:b,actionType:2,deepLink:'no://x'");
		click("key:n,actionType:-1");
		click("key:u,actionType:7");
		assertEquals("com.browser", started().getPackage());
		Intent page = started();
		// The in-app page intent carries the ad's path and key and a WindowFlags extra.
		assertEquals("http://h/p i true", page.getStringExtra("url") + " " + page.getStringExtra("key") + " "
				+ page.hasExtra("WindowFlags"));
		assertEquals("example://x", started().getDataString());
		assertNull(started());
		// With the package "no.such" the test still expects a launch in the BROWSABLE category.
		DefaultInterceptor.handleSystemOpen("http://h/s", "no.such", callback);
		assertTrue(started().hasCategory(Intent.CATEGORY_BROWSABLE));
		// The callback codes for the whole test, in order; report lines follow the local service's
		// "click <code> key=<key>" and "error <code> msg=<msg>" formats.
		assertEquals(asList(11, 6, 5, 5), codes);
		assertTrue(reported("click 71 key=d") && reported("error 50005"));
	}

	@Test
	public void inAppPageInHostViewOrWebView() throws Exception {
		// Confirms up to 250 times, 20 ms apart (about 5 s in all), until the landing page switch
		// turns on.
		for (int i = 0; i < 250 && !CloudSwitch.isLandingPageEnabled(); i++, Thread.sleep(20)) {
			CloudController.getInstance().confirm();
		}
		// The host handler copies the first three arguments, so it needs at least three or
		// arraycopy throws; opened[1] receives the page URL and opened[2] an object the test then
		// calls with 52024.
		bridge.invoke(51003, new DynamicObject() {
			public Object invoke(int code, Object... params) {
				System.arraycopy(params, 0, opened, 0, 3);
				return null;
			}

			public String getTag() {
				return null;
			}
		});
		click("key:k,actionType:0");
		assertEquals("http://h/p", opened[1]);
		assertEquals(false, ((DynamicObject) opened[2]).invoke(52024, "http://h/q"));
		// With the host handler removed, the next in-app click starts AKActivity; the test builds
		// it from the started intent and checks that its WebView loaded the path.
		bridge.invoke(51003);
		click("key:k,actionType:0");
		Activity page = Robolectric.buildActivity(AKActivity.class, started()).setup().get();
		WebView web = (WebView) shadowOf(page).getContentView();
		assertEquals("http://h/p", shadowOf(web).getLastLoadedUrl());
		((ActivityBridge) bridge.invoke(51004)).onResume();
		assertTrue(reported("error 40008"));
	}

	@Test
	public void downloadPromptAnswers() throws Exception {
		// The title ends with appName A, and the description is extra.desc D.
		Dialog d = click("key:y,actionType:1");
		assertEquals("将为您下载应用 A D", view(d, "tv_title").getText() + " " + view(d, "tv_desc").getText());
		// The positive answer on y reports download 42; n is then answered negative and c is
		// cancelled.
		view(d, "btn_positive").performClick();
		assertTrue(reported("download 42 key=y"));
		view(click("key:n,actionType:1"), "btn_negative").performClick();
		click("key:c,actionType:1").cancel();
		idle();
		DownloadPrompt prompt = DownloadPrompt.getInstance();
		prompt.showFallbackDialog(activity, "A", callback);
		prompt.promptDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// With Wi-Fi and wifiSkipTip:1 the download goes ahead with no prompt showing and is
		// reported as download 41.
		shadowOf(cm.getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
		assertFalse(click("key:w,actionType:1,wifiSkipTip:1").isShowing());
		assertEquals(asList(1, 3, 2, 1, 4, 2, 1, 2, 1, 3, 2), codes);
		assertTrue(reported("download 41 key=w"));
	}

	@Test
	public void sllgoAndOtherLinksInAPage() throws Exception {
		String page = "sllgo://open=e3VybDonaHR0cDovL2gvcCd9"; // {url:'http://h/p'}
		// TYPE_NO_OPEN makes both the sllgo page link and a plain http link return false.
		// TYPE_DEFAULT returns true and launches both, which are read back newest first.
		assertFalse(open(page, DeepLinkHandler.TYPE_NO_OPEN) || open("http://h/q", DeepLinkHandler.TYPE_NO_OPEN));
		assertTrue(open(page, DeepLinkHandler.TYPE_DEFAULT) && open("http://h/q", DeepLinkHandler.TYPE_DEFAULT));
		assertEquals("http://h/q http://h/p", started().getStringExtra("url") + " " + started().getStringExtra("url"));
		// The deeplink payload is Base64 of a JSON (flag 0 is Base64.DEFAULT) naming a scheme and
		// a track URL on the local service.
		assertTrue(open("sllgo://deeplink=" + Base64.encodeToString(("{scheme:'example://x',track:['" + stub.base()
				+ "/track/dl']}").getBytes(), 0), 1));
		assertTrue(open("sllgo://deeplink=aGVsbG8=", 1) && open("tel:1", 1) && open("example://y", 1));
		// Data strings are read newest first, so the scheme from the encoded payload comes last.
		assertEquals("example://y tel:1 example://x", started().getDataString() + " " + started().getDataString()
				+ " " + started().getDataString());
		// A link ending in .apk returns true, and by then the reports hold the download, click,
		// track and error lines.
		assertTrue(open("a.apk", 1) && reported("download 41") && reported("click 71") && reported("/track/dl")
				&& reported("error 50003"));
	}
}
