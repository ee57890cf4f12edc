/*
 * Handles the download confirm dialog's negative button: the dialog is dismissed first, then its
 * callbacks, if set, get onNegative with the dialog.
 */
package com.ak.android.engine.click;

import android.view.View;

final class NegativeButtonListener implements View.OnClickListener {
    final DownloadConfirmDialog dialog;

    NegativeButtonListener(DownloadConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        if (dialog.callbacks != null) {
            dialog.callbacks.onNegative(dialog);
        }
    }
}
