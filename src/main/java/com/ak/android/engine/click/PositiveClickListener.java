/*
 * Handles the system dialog's positive button: it dismisses the dialog, reports 3 then 2, and
 * clears the prompt's tracked dialog. DefaultInterceptor's wrapper starts the download on code 3.
 */
package com.ak.android.engine.click;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final DownloadPrompt owner;
	final ClickEventListener callback;

	PositiveClickListener(DownloadPrompt owner, ClickEventListener callback) {
		this.owner    = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DownloadPrompt.notifyEvent(3, callback);
		DownloadPrompt.notifyEvent(2, callback);

		owner.promptDialog = null;
	}

}
