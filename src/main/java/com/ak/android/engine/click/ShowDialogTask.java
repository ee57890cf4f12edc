/*
 * Deferred task that shows the download prompt using the values captured at construction. It runs
 * through SafeRunnable's hookRun. If showPrompt throws a JSONException, the system AlertDialog is
 * shown instead with the same app name and callback, but without the description.
 */
package com.ak.android.engine.click;

import android.app.Activity;

import com.ak.android.base.app.SafeRunnable;

import org.json.JSONException;

final class ShowDialogTask extends SafeRunnable {
	final DownloadPrompt    owner;
	final Activity          activity;
	final String            appName;
	final String            desc;
	final ClickEventListener callback;

	ShowDialogTask(DownloadPrompt owner, Activity activity, String appName, String desc, ClickEventListener callback) {
		this.owner    = owner;
		this.activity = activity;
		this.appName  = appName;
		this.desc     = desc;
		this.callback = callback;
	}

	@Override
	protected final void hookRun() {
		try {
			owner.showPrompt(activity, appName, desc, callback);
		} catch (JSONException e) {
			owner.showFallbackDialog(activity, appName, callback);
		}
	}

}
