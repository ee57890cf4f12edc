/*
 * AlertDialog that shows a custom confirmation layout found by resource name. The constructor
 * builds a DialogLayout from ResourceLookup ids and binds its views. It gives each button a
 * listener holding this dialog, installs the layout and sets a CancelDismissListener. Text setters
 * forward to the layout while it exists, and dismiss releases it. Cancellation reaches the
 * DialogCallback set through setCallback.
 */
package com.ak.android.engine.click;

import android.app.AlertDialog;
import android.content.Context;

public final class DownloadConfirmDialog extends AlertDialog {

    private DialogLayout dialogView;

    /**
     * Package-private so CancelDismissListener can read it; when null, cancellation is not
     * reported.
     */
    DialogCallback callbacks;

    public DownloadConfirmDialog(Context context) {
        super(context);
        ResourceLookup lookup = new ResourceLookup(getContext());
        // The layout and its ids are looked up by name in the host app's resources.
        dialogView = new DialogLayout(context, lookup.getLayoutId());
        bindTitleView(lookup.getTitleId());
        bindDescView(lookup.getDescId());
        bindMessageView(lookup.getMessageId());
        // Each button id must resolve to a view in the layout, because the bind methods set a
        // click listener on the found button straight away.
        bindPositiveButton(lookup.getPositiveId());
        bindNegativeButton(lookup.getNegativeId());
        attachView();
    }

    private void bindResources(ResourceProvider resources) {
        bindTitleView(resources.getTitleId());
        bindDescView(resources.getDescId());
        bindMessageView(resources.getMessageId());
        bindPositiveButton(resources.getPositiveId());
        bindNegativeButton(resources.getNegativeId());
    }

    private void attachView() {
        // Zero spacing on every side places the layout flush inside the dialog frame.
        super.setView(this.dialogView, 0, 0, 0, 0);
        setOnCancelListener(new CancelDismissListener(this));
    }

    private void bindCancelListener() {
        setOnCancelListener(new CancelDismissListener(this));
    }

    private void bindPositiveListener() {
        dialogView.getPositiveButton().setOnClickListener(new PositiveButtonListener(this));
    }

    private void bindNegativeListener() {
        dialogView.getNegativeButton().setOnClickListener(new NegativeButtonListener(this));
    }

    public final void setCallback(DialogCallback callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void setMessage(CharSequence message) {
        if (dialogView != null) {
            dialogView.setMessageText(message);
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        if (dialogView != null) {
            dialogView.setTitleText(title);
        }
    }

    public final void setDescription(CharSequence desc) {
        if (dialogView != null) {
            this.dialogView.setDescText(desc);
        }
    }

    public final void setNegativeText(CharSequence negativeText) {
        if (this.dialogView != null) {
            this.dialogView.setNegativeText(negativeText);
        }
    }

    public final void setPositiveText(CharSequence positiveText) {
        if (this.dialogView != null) {
            this.dialogView.setPositiveText(positiveText);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Clearing after super.dismiss means text setters called later have no effect, since each
        // one checks dialogView for null.
        if (this.dialogView != null) {
            this.dialogView.clearViews();
            this.dialogView = null;
        }
    }

    private void bindTitleView(int titleId) {
        if (dialogView != null) {
            dialogView.bindTitleView(titleId);
        }
    }

    private void bindDescView(int descId) {
        if (dialogView != null) {
            dialogView.bindDescView(descId);
        }
    }

    private void bindMessageView(int messageId) {
        if (dialogView != null) {
            dialogView.bindMessageView(messageId);
        }
    }

    private void bindNegativeButton(int negativeId) {
        if (dialogView != null) {
            dialogView.bindNegativeButton(negativeId);
            dialogView.getNegativeButton().setOnClickListener(new NegativeButtonListener(this));
        }
    }

    private void bindPositiveButton(int positiveId) {
        if (dialogView != null) {
            dialogView.bindPositiveButton(positiveId);
            dialogView.getPositiveButton().setOnClickListener(new PositiveButtonListener(this));
        }
    }
}
