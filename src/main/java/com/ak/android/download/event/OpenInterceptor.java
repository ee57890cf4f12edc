/*
 * Forwards an in-app open to the callback as event 0, with a copy of configJson plus the ad key,
 * only when built with actionType 0.
 */
package com.ak.android.download.event;

import android.content.Context;

import com.ak.android.engine.click.DefaultInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenInterceptor extends DefaultInterceptor {

	private EventCallback callback;
	private int actionType;

	public OpenInterceptor(int actionType, EventCallback callback) {
		this.actionType = actionType;
		this.callback = callback;
	}

	@Override
	public void innerOpen(Context context, String key, JSONObject configJson) {
		// Any actionType other than 0 makes innerOpen do nothing.
		switch (actionType) {
			case 0:
				sendEvent(actionType, key, configJson);
				break;
		}
	}

	private void sendEvent(int event, String key, JSONObject configJson) {
		try {
			// Copying keeps the caller's JSON unchanged; a JSONException drops the event.
			JSONObject extra = copyJson(configJson);
			extra.put("key", key);
			callback.onEvent(event, extra);
		} catch (JSONException e) {
		}
	}

	private static JSONObject copyJson(JSONObject configJson) throws JSONException {
		return configJson != null ? new JSONObject(configJson.toString()) : new JSONObject();
	}
}
