/*
 * Handles the system dialog's negative button: it dismisses the dialog, reports 4 then 2 to the
 * callback, and clears the prompt's tracked dialog so dismissDialog skips it.
 */
package com.ak.android.engine.click;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	final DownloadPrompt owner;
	final ClickEventListener callback;

	NegativeClickListener(DownloadPrompt owner, ClickEventListener callback) {
		this.owner    = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DownloadPrompt.notifyEvent(4, callback);
		DownloadPrompt.notifyEvent(2, callback);
		owner.promptDialog = null;
	}

}
