/*
 * Carries out the click actions an ad can ask for: opening a deep link, downloading an app behind
 * an optional confirm dialog, opening a landing page inside the app, or opening a URL in a
 * browser. The instance methods read their parameters from the registered click info or the action
 * JSON and forward to static handle methods, which other code can call with its own callback.
 * Outcomes reach the callback as codes: 11 for a deep link, 6 for an inner open, 5 for a browser,
 * and the prompt's dialog codes for downloads. A single landing-page listener is shared by all
 * instances through a static field.
 */
package com.ak.android.engine.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.ApkInfo;
import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.base.util.AppUtils;
import com.ak.android.base.util.QHActionUtils;
import com.ak.android.download.DownloadCenter;
import com.ak.android.download.DownloadStatus;
import com.ak.android.download.task.DownloadTask;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.config.ChannelConfig;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.engine.download.DownloadManager;
import com.ak.android.engine.install.ApkInstaller;
import com.ak.android.engine.event.AdActionFactory;
import com.ak.android.engine.event.EventBuilder;

import java.io.File;

import org.json.JSONObject;

/**
 * 默认点击拦截器：Deeplink、应用内打开、下载、系统浏览器打开
 */
public class DefaultInterceptor implements ClickInterceptor {

	/**
	 * 点击行为的回调接口
	 */
	private ClickEventListener clickCallBack;

	/**
	 * 默认落地页监听，全局共用一个
	 */
	private static DefaultLandingPagerListenerImpl defaultLandingPagerListener;

	@Override
	public boolean deepLink(String adKey, String url) {
		boolean isDeepLinkAction = false;
		// The method returns true only when QHActionUtils opened the link. Event 71 is then
		// reported if the key is still registered, and code 11 goes to the callback in either
		// case.
		if (QHActionUtils.openDeepLink(url)) {
			AdClickInfo ac = AdActionFactory.getAdClickInfo(adKey);
			if (ac != null) {
				// 事件上报
				EventBuilder
						.create(71, System.currentTimeMillis())
						.withAdClickInfo(ac)
						.send();
			}
			// 回调返回打开Deeplink
			DefaultInterceptor.dispatchEvent(11, clickCallBack);
			isDeepLinkAction = true;
		}
		return isDeepLinkAction;
	}

	@Override
	public void download(Context context, String adKey, JSONObject json) {
		// The json argument is not read. The URL, package and app name come from the click info
		// registered under adKey, and an unknown key does nothing.
		AdClickInfo ac = AdActionFactory.getAdClickInfo(adKey);
		if (ac != null) {
			DefaultInterceptor.handleDownload(context, ac, ac.action.downloadUrl, ac.action.packageName, ac.action.appName, clickCallBack);
		}
	}

	/**
	 * Chooses an outcome from DownloadStatus.query. Statuses 0, 2, 4 and 5 go on to download.
	 * Status 1 only shows a toast. Status 3 tries to install the finished file. Status 6 checks
	 * whether the app is installed. Any other status does nothing. downloadKey is passed on as the
	 * download URL.
	 */
	public static void handleDownload(Context context, final AdClickInfo ac, final String downloadKey, final String packageName, final String appName, final ClickEventListener clickCallBack) {
		boolean shouldDownload = false;
		Context c = context == null ? AppContext.getContext() : context;

		switch (DownloadStatus.query(downloadKey, packageName)) {
		case 0:
		case 2:
		case 4:
		case 5:
			shouldDownload = true;
			break;
		case 1:
			// 正在下载
			AppContext.showToast("正在下载" + (TextUtils.isEmpty(appName) ? "" : ":" + appName));
			break;
		case 3:

			DownloadTask task = DownloadCenter.getInstance().getTask(downloadKey);
			// 已下载，尝试安装
			if (task != null) {
				// The path is a plain concatenation, so getFilePath must already end with a
				// separator for the file to be found.
				File file = new File(task.getFilePath() + task.getFileName());
				// A missing task leaves shouldDownload false. markInstalling follows only the
				// first installer, bindAdInfo follows either, and if both installers fail the APK
				// is downloaded again.
				boolean installSuccess = AppUtils.install(new String[] { ac.getKey(), file.getAbsolutePath() });
				if (installSuccess) {
					DownloadManager.getInstance().markInstalling(task.getPackageName(), ac);
				}
				// 安装失败，换用另一种安装方式
				if (!installSuccess) {
					installSuccess = ApkInstaller.install(file);
				}
				if(installSuccess){
					DownloadManager.getInstance().bindAdInfo(task.getPackageName(), ac);
				}else{
					shouldDownload = true;
				}
			}
			break;
		case 6:
			DownloadTask task2 = DownloadCenter.getInstance().getTask(downloadKey);
			// The app counts as installed if either the task's package or the given packageName is
			// installed. A missing task only drops the first check.
			boolean isInstalled = (task2 != null && AppUtils.isInstalled(task2.getPackageName())) || AppUtils.isInstalled(packageName);
			// When the app is installed, event 65 is reported and no download or toast follows.
			if (isInstalled) {
				// 应用已安装，上报安装事件
				EventBuilder.create(65,System.currentTimeMillis()).withAdClickInfo(ac).send();
			} else {
				// Launch-disabled is checked the same way. Only when neither package is disabled
				// does the download go ahead.
				boolean forbidRunning = (task2 != null && AppUtils.isLaunchDisabled(task2.getPackageName())) || AppUtils.isLaunchDisabled(packageName);
				if (forbidRunning) {
					AppContext.showToast("应用已被禁止启动");
				} else {
					shouldDownload = true;
				}
			}
			break;
		default:
			break;
		}

		if (shouldDownload) {
			checkAlertAndDownload(c, ac, downloadKey, packageName, appName, clickCallBack);
		}
	}

	/**
	 * The dialog is skipped when it cannot be shown: there is no context, the context is not an
	 * Activity, or the Activity is finishing. It is also skipped when there is no click info, or
	 * when wifiSkipTip is 1 and the network type is 1, the type DownloadPrompt treats as WiFi.
	 */
	public static boolean canSkipShowAlert(Context c, AdClickInfo ac) {
		return c == null
				|| !(c instanceof Activity)
				|| ((Activity) c).isFinishing()
				|| ac == null
				|| (ac.wifiSkipTip == 1 && ApkInfo.getNetworkType() == 1);
	}

	/**
	 * The wrapper listener starts the download only on code 3 and then forwards every code,
	 * including 3, to clickCallBack. The download therefore starts before the caller hears of the
	 * confirmation.
	 */
	private static void checkAlertAndDownload(Context c, final AdClickInfo ac, final String downloadUrl, final String packageName, final String appName, final ClickEventListener clickCallBack) {
		if (canSkipShowAlert(c, ac)) {
			downloadDirectly(ac, downloadUrl, packageName, appName);
		} else {
			String description = "";
			// ac is non-null here, because canSkipShowAlert returns true for a null ac.
			if (ac.extra != null) {
				description = ac.extra.optString("desc", "");
			}
			DownloadPrompt prompt = DownloadPrompt.getInstance();
			// The cast holds because reaching this branch means canSkipShowAlert found an
			// Activity.
			Activity act       = (Activity) c;
			ClickEventListener l = new ClickEventListener() {
				@Override
				public void onEvent(int code) {
					switch (code) {
					// 确定下载
					case 3:
						downloadDirectly(ac, downloadUrl, packageName, appName);
						break;
					default:
						break;
					}
					dispatchEvent(code,clickCallBack);
				}
			};
			// Showing is deferred through AppContext.post; ShowDialogTask.hookRun later calls
			// showPrompt with the wrapper listener.
			AppContext.post(new ShowDialogTask(prompt, act, appName, description, l));
		}
	}

	/**
	 * 开启下载
	 * @param ac
	 * @param downloadKey
	 * @param packageName
	 * @param appName
	 */
	public static void downloadDirectly(AdClickInfo ac, String downloadKey, String packageName, String appName) {
		// Event 41 is sent before the network check, so it is reported even when no download
		// starts.
		EventBuilder.create(41, System.currentTimeMillis()).withAdClickInfo(ac).send();
		boolean hasConnected = ApkInfo.isNetworkConnected();
		if (hasConnected) {
			// 启动下载开始提示
			AppContext.showToast("应用开始下载");
			// The event id is built from the download key and the current time, with the remaining
			// fields zero.
			String eventId = EventBuilder.createEventId(downloadKey, System.currentTimeMillis(), 0L, 0, 0, 0);
			if (ac != null) {
				// With a null ac, only the toast appears and no download is started.
				DownloadManager.getInstance().startDownload(ac, eventId, packageName, appName, downloadKey);
			}
		} else {
			AppContext.showToast("网络未链接");
		}
	}

	@Override
	public void innerOpen(Context context, String adKey, JSONObject json) {
		// A missing path gives an empty URL, which handleInnerOpen ignores without any callback.
		String  url = json.optString("path", "");
		handleInnerOpen(context,adKey,url,clickCallBack);
	}

	/**
	 * Every call rebinds the single shared listener to the given adKey.
	 */
	private static DefaultLandingPagerListenerImpl getDefaultLandingPagerListener(String adKey) {
		if(defaultLandingPagerListener == null){
			defaultLandingPagerListener = new DefaultLandingPagerListenerImpl();
		}
		defaultLandingPagerListener.setKey(adKey);
		return defaultLandingPagerListener;
	}

	/**
	 * 应用内部 Activity 打开目标网页
	 * @param context
	 * @param adKey
	 * @param url
	 * @param clickCallBack
	 */
	
	public static void handleInnerOpen(Context context, String adKey, String url, final ClickEventListener clickCallBack) {
        Context c = context == null ? AppContext.getContext() : context;
		if (!TextUtils.isEmpty(url)){

			// A landing page view supplied through SDKProxy takes precedence over the built-in
			// Activity.
			if (SDKProxy.getSdkProxy().getLandingPageView() != null) {
				// 自定义落地页
				SDKProxy.getSdkProxy().getLandingPageView().open(c, url, getDefaultLandingPagerListener(adKey));
			} else {
				// sdk内置落地页
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("key", adKey);
				// The target class comes from the SdkInfo; with DefaultSdkInfo it is
				// com.ak.android.bridge.AKActivity.
				intent.setClassName(c, ChannelConfig.getSdkInfo().getActivityClassName());
				// The calling Activity's window flags are passed on. Without an Activity,
				// FLAG_FULLSCREEN is sent instead.
				if (c instanceof Activity) {
					intent.putExtra("WindowFlags", ((Activity) c).getWindow().getAttributes().flags);
				} else {
					intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				// FLAG_ACTIVITY_NEW_TASK is required because c may be the application context,
				// which cannot otherwise start an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				c.startActivity(intent);
			}
			// Code 6 is sent after either path, without checking whether the page actually opened.
			dispatchEvent(6, clickCallBack);
        }
	}

	@Override
	public void systemOpen(JSONObject json) {
		String  url = json.optString("path", "");
		String  browser = json.optString("browser_pkg", "");
		handleSystemOpen(url,browser,clickCallBack);
	}

	/**
	 * The named browser package is tried first, then the default browser. Code 5 is sent only if
	 * one of them opens, and an empty URL does nothing.
	 */
	public static void handleSystemOpen(String url, String browserPkg, final ClickEventListener clickCallBack) {
		if (!TextUtils.isEmpty(url)) {
			if (QHActionUtils.openTargetBrowser(browserPkg, url)) {
				dispatchEvent(5,clickCallBack);
			}else if(QHActionUtils.openSystemBrowser(url)){
				dispatchEvent(5,clickCallBack);
			}
		}
	}


	@Override
	public void setCallBack(ClickEventListener c) {
	    clickCallBack = c;
	}

	/**
	 * Dismisses the singleton prompt's dialog and clears the static shared listener, which affects
	 * every instance. The next inner open creates a fresh listener.
	 */
	@Override
	public void destroy() {
	    DownloadPrompt.getInstance().dismissDialog();
		defaultLandingPagerListener =null;
		clickCallBack = null;
	}

	/**
	 * Delivery is skipped when no callback is set.
	 */
	static void dispatchEvent(int code, ClickEventListener cb) {
		if (cb != null) {
			cb.onEvent(code);
		}
	}

	/**
	 * 默认落地页监听
	 */
	public static class DefaultLandingPagerListenerImpl implements ILandingPageListener{

		/**
		 * Holds the ad key from the most recent getDefaultLandingPagerListener call.
		 */
		private String key;
		public void setKey(String key){
			this.key = key;
		}

		@Override
		public void onPageStarted(String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(String url) {
			// Uses whichever ad key was set last on this shared listener.
			// The page is already open: its own links load in it, not in a new inner page.
			return	DeepLinkHandler.openUrl(AppContext.getContext(),key,url,DeepLinkHandler.TYPE_NO_OPEN);
		}

		@Override
		public void onReceivedError(int errorCode, String description,
				String failingUrl) {
		}

		@Override
		public void onDownloadStart(String url) {
			// Downloads started from inside the page go through DeepLinkHandler.openAdLink under
			// the same shared key.
			DeepLinkHandler.openAdLink(AppContext.getContext(),key,url);
		}

		@Override
		public void onPageExit() {
		}

	}
}
