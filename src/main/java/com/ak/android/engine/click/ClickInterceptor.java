package com.ak.android.engine.click;

import android.content.Context;

import org.json.JSONObject;

/**
 * ClickHandler always calls deepLink first. The other open methods run only when it returns false.
 * DefaultInterceptor.destroy also clears the callback.
 */
public interface ClickInterceptor {
		/**
		 * 尝试以 Deeplink 打开
		 * @param adKey 广告ID
		 * @param url
		 */
		boolean deepLink(String adKey, String url);

		/**
		 * 应用内打开
		 * @param context
		 * @param adKey 广告ID
		 * @param json
		 */
		void innerOpen(Context context, String adKey,JSONObject json);

		/**
		 * 添加任务到下载队列
		 * @param context 上下文
		 * @param adKey 广告ID
		 * @param json
		 */
		void download(Context context, String adKey,JSONObject json);

		/**
		 * 系统浏览器打开URL
		 * @param json
		 */
		void systemOpen(JSONObject json);

		/**
		 * 释放拦截器
		 */
		void destroy();


		/**
		 * 设置点击事件回调
		 * @param callback
		 */
		void setCallBack(ClickEventListener callback);
}
