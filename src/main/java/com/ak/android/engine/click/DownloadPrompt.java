/*
 * Shows the download confirmation dialog as a process-wide singleton that tracks at most one open
 * dialog in promptDialog. showPrompt uses the custom DownloadConfirmDialog when all six resource
 * ids resolve, and falls back to a system AlertDialog otherwise. Both paths first dismiss any
 * dialog still showing and report code 1 once the new one is shown. The button and cancel
 * listeners report 3 or 4 followed by 2, or only 2 on cancel, and then null promptDialog.
 */
package com.ak.android.engine.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.ApkInfo;

import org.json.JSONException;

public class DownloadPrompt {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile DownloadPrompt instance;

	public static DownloadPrompt getInstance() {
		if (instance == null) {
			synchronized (DownloadPrompt.class) {
				if (instance == null) {
					instance = new DownloadPrompt();
				}
			}
		}
		return instance;
	}

	/**
	 * Ready only when all six ids from ResourceLookup are non-zero; any zero selects the system
	 * dialog.
	 */
	private static boolean isReady() {
		ResourceLookup lookup = new ResourceLookup(AppContext.getContext());
		if (lookup.getLayoutId() != 0 &&
				lookup.getTitleId() != 0 &&
				lookup.getDescId() != 0
					&&
				lookup.getMessageId() != 0 &&
				lookup.getNegativeId() != 0 &&
				lookup.getPositiveId() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/** 资源齐全时显示自定义下载确认框，否则显示系统对话框 */
	void showPrompt(final Activity c, String appName, String description, final ClickEventListener callback) throws JSONException {
		// A JSONException thrown here is caught by ShowDialogTask, which falls back to the system
		// dialog.
		if (isReady()) { 
			dismissDialog();
			Bundle bundle = buildDialogBundle(appName);
			DownloadConfirmDialog dlg = new DownloadConfirmDialog(c);
			dlg.setTitle(bundle.getString("title"));
			dlg.setDescription(description);
			dlg.setMessage(bundle.getString("message"));
			dlg.setNegativeText(bundle.getString("no"));
			dlg.setPositiveText(bundle.getString("yes"));
			dlg.setCallback(new PromptActionListener(this,callback));
			// The reference is stored before show so that a later dismissDialog or a new prompt
			// can close it.
			promptDialog = dlg;
			dlg.show();
			notifyEvent(1, callback);
         } else {
			showFallbackDialog(c, appName, callback);
		}
	}

	AlertDialog promptDialog;

	/**
	 * Clears promptDialog only when the dialog is still showing, so a hidden dialog keeps its
	 * reference. Any exception from dismiss is swallowed.
	 */
	public final void dismissDialog() {
		try {
			if (promptDialog != null && promptDialog.isShowing()) {
				promptDialog.dismiss();
				promptDialog = null;
			}
		} catch (Throwable t) {
		}
	}

	static Bundle buildDialogBundle(String appName) {
		Bundle bundle = new Bundle();
		// Network type 1 selects the WiFi message and button text; any other type gets the
		// mobile-data warning.
		boolean isWifiConnected = ApkInfo.getNetworkType() == 1;

		// An empty or null app name gives the generic title.
		String title = TextUtils.isEmpty(appName) ? "下载提醒" : "将为您下载应用 " + appName;
		String message = isWifiConnected ? "您处于WiFi环境下，可以放心下载哦！" : "您处于2G/3G/4G环境，可能会产生流量费用，是否确定下载？";
		String okYes = isWifiConnected ? "放心下载" : "确定下载";
		String no = "容我想想";

		bundle.putString("title",title);
		bundle.putString("message",message);
		bundle.putString("yes",okYes);
		bundle.putString("no",no);
		return bundle;
	}

	final void showFallbackDialog(final Activity c, String appName, final ClickEventListener callback){
		dismissDialog();
		Bundle bundle = buildDialogBundle(appName);
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(bundle.getString("title"))
				.setMessage(bundle.getString("message"));

		builder.setPositiveButton(bundle.getString("yes"), new PositiveClickListener(this, callback));
		builder.setNegativeButton(bundle.getString("no"), new NegativeClickListener(this, callback));
		builder.setOnCancelListener(new CancelClickListener(this, callback));

		// builder.show creates and displays the dialog and returns it, so it can be tracked.
		promptDialog = builder.show();
		notifyEvent(1, callback);
	}

	static void notifyEvent(int code, ClickEventListener cb) {
		if (cb != null) {
			cb.onEvent(code);
		}
	}

	/** 不检查资源，直接显示自定义下载确认框 */
	private void showConfirmDialog(Activity activity, String appName, String description, ClickEventListener callback) {
		// Same as the custom branch of showPrompt, but without the resource check, so it relies on
		// the resources being present.
		dismissDialog();
		Bundle bundle = buildDialogBundle(appName);
		DownloadConfirmDialog dlg = new DownloadConfirmDialog(activity);
		dlg.setTitle(bundle.getString("title"));
		dlg.setDescription(description);
		dlg.setMessage(bundle.getString("message"));
		dlg.setNegativeText(bundle.getString("no"));
		dlg.setPositiveText(bundle.getString("yes"));
		dlg.setCallback(new PromptActionListener(this, callback));
		promptDialog = dlg;
		dlg.show();
		notifyEvent(1, callback);
	}

	/**
	 * Defers showing the prompt through AppContext.post, the same way DefaultInterceptor does.
	 */
	private void postShowDialog(Activity activity, String appName, String description, ClickEventListener callback) {
		AppContext.post(new ShowDialogTask(this, activity, appName, description, callback));
	}
}
