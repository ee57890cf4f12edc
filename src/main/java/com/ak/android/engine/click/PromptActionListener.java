/*
 * Maps the custom DownloadConfirmDialog actions to the same codes the system dialog listeners
 * send: positive sends 3 then 2, and negative sends 4 then 2. On cancel the dialog is not
 * dismissed here and only 2 is sent. Every path clears promptDialog.
 */
package com.ak.android.engine.click;

final class PromptActionListener implements DialogCallback {
	final DownloadPrompt    owner;
	final ClickEventListener callback;

	PromptActionListener(DownloadPrompt owner, ClickEventListener callback) {
		this.owner    = owner;
		this.callback = callback;
	}

	@Override
	public final void onNegative(DownloadConfirmDialog dlg) {
		dlg.dismiss();
		DownloadPrompt.notifyEvent(4, callback);
		DownloadPrompt.notifyEvent(2, callback);
		owner.promptDialog = null;
	}

	@Override
	public final void onPositive(DownloadConfirmDialog dlg) {
		dlg.dismiss();
		DownloadPrompt.notifyEvent(3, callback);
		DownloadPrompt.notifyEvent(2, callback);
		owner.promptDialog = null;
	}

	@Override
	public final void onCancelled() {
		DownloadPrompt.notifyEvent(2, callback);
		owner.promptDialog = null;
	}
}
