package com.ak.android.engine.click;

import android.app.AlertDialog;
import android.content.Context;

public final class DownloadConfirmDialog extends AlertDialog {

    private DialogLayout dialogView;

    DialogCallback callbacks;

    public DownloadConfirmDialog(Context context) {
        super(context);
        ResourceLookup lookup = new ResourceLookup(getContext());
        dialogView = new DialogLayout(context, lookup.getLayoutId());
        int titleId = lookup.getTitleId();
        bindTitleView(titleId);
        int descId = lookup.getDescId();
        bindDescView(descId);
        int messageId = lookup.getMessageId();
        bindMessageView(messageId);
        int positiveId = lookup.getPositiveId();
        bindPositiveButton(positiveId);
        int negativeId = lookup.getNegativeId();
        bindNegativeButton(negativeId);
        attachView();
    }

    private void bindResources(ResourceProvider resources) {
        int titleId = resources.getTitleId();
        bindTitleView(titleId);
        int descId = resources.getDescId();
        bindDescView(descId);
        int messageId = resources.getMessageId();
        bindMessageView(messageId);
        int positiveId = resources.getPositiveId();
        bindPositiveButton(positiveId);
        int negativeId = resources.getNegativeId();
        bindNegativeButton(negativeId);
    }

    private void attachView() {
        super.setView(this.dialogView, 0, 0, 0, 0);
        setOnCancelListener(new CancelDismissListener(this));
    }

    private void bindCancelListener() {
        setOnCancelListener(new CancelDismissListener(this));
    }

    private void bindPositiveListener() {
        dialogView.getPositiveButton().setOnClickListener(new PositiveClickListener2(this));
    }

    private void bindNegativeListener() {
        dialogView.getNegativeButton().setOnClickListener(new NegativeClickListener2(this));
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
            dialogView.getNegativeButton().setOnClickListener(new NegativeClickListener2(this));
        }
    }

    private void bindPositiveButton(int positiveId) {
        if (dialogView != null) {
            dialogView.bindPositiveButton(positiveId);
            dialogView.getPositiveButton().setOnClickListener(new PositiveClickListener2(this));
        }
    }
}
