/*
 * Cancel listener for a DownloadConfirmDialog: it dismisses the cancelled dialog, then reports the
 * cancellation through the dialog's callbacks when they are set.
 */
package com.ak.android.engine.click;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    final DownloadConfirmDialog dialog;

    CancelDismissListener(DownloadConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        if (this.dialog.callbacks != null) {
            this.dialog.callbacks.onCancelled();
        }
    }
}
