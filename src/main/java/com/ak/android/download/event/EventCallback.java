/*
 * Callback that receives a click event code with its JSON config.
 */
package com.ak.android.download.event;

import org.json.JSONObject;

/**
 * 拦截器把点击事件（及其配置，含 key）交给的回调。
 */
public interface EventCallback {
	void onEvent(int event, JSONObject extra);
}
