package com.ak.android.engine.click;

import android.view.View;

final class PositiveClickListener2 implements View.OnClickListener {
    final DownloadConfirmDialog dialog;

    PositiveClickListener2(DownloadConfirmDialog dialog) {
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
