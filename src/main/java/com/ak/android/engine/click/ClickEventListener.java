package com.ak.android.engine.click;

/**
 * Receives numeric event codes. DefaultInterceptor sends 11, 6 and 5, and DownloadPrompt sends 1
 * to 4.
 */
public interface ClickEventListener {
	/**
	 * 对外广告事件通知接口
	 * @param code
	 */
	void onEvent(int code);
}
