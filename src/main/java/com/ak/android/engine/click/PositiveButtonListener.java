/*
 * Handles the download confirm dialog's positive button: the dialog is dismissed first, then its
 * callbacks, if set, get onPositive with the dialog.
 */
package com.ak.android.engine.click;

import android.view.View;

final class PositiveButtonListener implements View.OnClickListener {
    final DownloadConfirmDialog dialog;

    PositiveButtonListener(DownloadConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (dialog.callbacks != null) {
            dialog.callbacks.onPositive(dialog);
        }
    }
}
