package com.ak.android.engine.click;

/**
 * Callback for the download confirm dialog.
 */
public interface DialogCallback {

    /**
     * Callback for the positive button click.
     */
    void onPositive(DownloadConfirmDialog dialog);

    /**
     * Callback for the negative button click.
     */
    void onNegative(DownloadConfirmDialog dialog);

    /**
     * Callback for dialog cancellation.
     */
    void onCancelled();
}
