/*
 * Prepares every subclass test: it starts an AdServiceStub, calls the bridge with code 51001 and
 * the application, initialises AppContext and builds a live Activity. It then gives Robolectric's
 * package manager one activity, com.browser/Main, whose filter answers VIEW and DIAL intents for
 * http, example and tel links, so clicks that open such links find a target. Helpers build ads
 * from JSON, run the main looper, fetch started intents and poll the stub's reports.
 */
package com.ak.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import com.ak.android.base.app.AppContext;
import com.ak.android.bridge.Bridge;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.click.ClickEventListener;
import com.ak.android.stubs.AdServiceStub;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The host's side: the SDK on the stand-in, an Activity, an app that takes links. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected final Bridge bridge = new Bridge();
	protected final List<Integer> codes = new ArrayList<>();
	/**
	 * Each code the click listener receives is appended to codes in order.
	 */
	protected final ClickEventListener callback = codes::add;
	protected Application app;
	protected Activity activity;
	protected AdServiceStub stub;

	@Before
	public void startSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		stub = AdServiceStub.start();
		bridge.invoke(51001, app);
		AppContext.init(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ComponentName c = new ComponentName("com.browser", "Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addAction(Intent.ACTION_DIAL);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_BROWSABLE);
		f.addDataScheme("http");
		f.addDataScheme("example");
		f.addDataScheme("tel");
		// Intent matching accepts any listed action with any listed scheme, so DIAL with http and
		// VIEW with tel also resolve here.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	protected static AdClickInfo ad(String json) throws Exception {
		return new AdClickInfo(new JSONObject(json));
	}

	protected static void idle() {
		// Runs every task queued on the main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent started() {
		// Returns and removes the oldest recorded started intent, or null if none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	protected boolean reported(String text) throws Exception {
		// Polls up to 250 times 20 ms apart, about 5 s, and matches the text against the whole
		// report list's toString, so it can match part of a line.
		for (int i = 0; i < 250; i++, Thread.sleep(20)) {
			idle();
			if (stub.reports().toString().contains(text)) {
				return true;
			}
		}
		return false;
	}
}
