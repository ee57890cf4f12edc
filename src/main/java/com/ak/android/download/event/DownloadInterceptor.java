/*
 * Turns ad clicks into callback events: download reports event 1 unless the target app is already
 * installed at a high enough version, and innerOpen reports event 0. Each event carries a copy of
 * the relevant JSON with the ad key added.
 */
package com.ak.android.download.event;

import android.content.Context;

import com.ak.android.base.device.ApkInfo;
import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.AppUtils;
import com.ak.android.engine.click.DefaultInterceptor;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;
import com.ak.android.engine.bean.AdClickInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadInterceptor extends DefaultInterceptor {

	private EventCallback callback;

	public DownloadInterceptor(EventCallback callback) {
		this.callback = callback;
	}

	@Override
	public void download(Context context, String key, JSONObject configJson) {
		AdClickInfo info = AdActionFactory.getAdClickInfo(key);
		if (info != null) {
			// This path requires the package to be installed with a version code of at least
			// minVersion; otherwise event 1 goes out with the ad's extra JSON.
			if (AppUtils.isInstalled(info.apkInfo.packageName)
					&& ApkInfo.getVersionCode(info.apkInfo.packageName) >= info.apkInfo.minVersion) {
				if (AppUtils.isActived(info.apkInfo.packageName)) {
					// An active installed app sends engine event 65 instead of a callback, and a
					// launch-disabled app only gets a toast.
					EventBuilder.create(65, System.currentTimeMillis()).withAdClickInfo(info)
							.send();
				} else if (AppUtils.isLaunchDisabled(info.apkInfo.packageName)) {
					AppContext.showToast("应用已被禁止启动");
				} else {
					sendEvent(1, key, info.apkInfo.extraJson);
				}
			} else {
				sendEvent(1, key, info.apkInfo.extraJson);
			}
		} else {
			sendEvent(1, key, configJson);
		}
	}

	@Override
	public void innerOpen(Context context, String key, JSONObject configJson) {
		sendEvent(0, key, configJson);
	}

	private void sendEvent(int event, String key, JSONObject config) {
		try {
			// The copy keeps the caller's JSON unchanged; a JSONException drops the event
			// silently.
			JSONObject extra = copyJson(config);
			extra.put("key", key);
			callback.onEvent(event, extra);
		} catch (JSONException e) {
		}
	}

	private static JSONObject copyJson(JSONObject configJson) throws JSONException {
		return configJson != null ? new JSONObject(configJson.toString()) : new JSONObject();
	}
}
