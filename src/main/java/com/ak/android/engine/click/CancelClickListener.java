/*
 * Handles cancelling the system download dialog: it dismisses the dialog, reports code 2 to the
 * callback, and clears the prompt's tracked dialog reference.
 */
package com.ak.android.engine.click;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnCancelListener {
	final DownloadPrompt owner;
	final ClickEventListener callback;

	CancelClickListener(DownloadPrompt owner, ClickEventListener callback) {
		this.owner    = owner;
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		DownloadPrompt.notifyEvent(2, callback);
		owner.promptDialog = null;
	}

}
