/*
 * Routes an ad click to a ClickInterceptor. The constructor registers the click info with
 * AdActionFactory so the interceptor can later find it by key. performClick tries the deep link
 * first and, only if that does not open, dispatches on actionType to download, system browser or
 * in-app open. After release, performClick does nothing because the interceptor is gone.
 */
package com.ak.android.engine.click;

import android.content.Context;

import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;

public final class ClickHandler {
	private ClickInterceptor interceptor;
	private ClickEventListener callback;
	private AdClickInfo adInfo;

	public ClickHandler(AdClickInfo ad, ClickInterceptor ci) {
		adInfo = ad;
		interceptor = ci;
		// 将点击信息交给广告工厂管理
		AdActionFactory.add(adInfo);
	}

	/**
	 * 添加回调监听
	 * @param listener
	 */
	public void setCallback(ClickEventListener listener){
		callback = listener;
		if(interceptor != null){
			interceptor.setCallBack(callback);
		}
	}

	public void performClick(Context context) {
		// Nothing happens when the info or interceptor is missing, or when deepLink reports that
		// it opened the link.
		if ((adInfo != null) && (interceptor != null) && !interceptor.deepLink(adInfo.getKey(), adInfo.deepLink)) {
			switch (adInfo.actionType) {
			// 下载
			case 1:
				interceptor.download(context, adInfo.getKey(), adInfo.action.params);
				break;
			// 系统浏览器打开
			case 2:
				interceptor.systemOpen(adInfo.action.params);
				break;
			// 应用内打开
			case 0:
				interceptor.innerOpen(context, adInfo.getKey(), adInfo.action.params);
				break;
			// 无效动作
			case -1:
				break;
			default:
				// Unrecognised types, e.g. 3, are reported as event 50005 and the click is
				// otherwise dropped.
				EventBuilder.create(50005, "Action类型不能识别").withAdClickInfo(adInfo).send();
				break;
			}
		}
	}

	/**
	 * 释放
	 */
	public void release(){
		if(interceptor != null){
			interceptor.destroy();
			interceptor = null;
		}
		callback = null;
	}
}
