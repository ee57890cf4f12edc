/*
 * Custom content view for the download confirmation dialog. It inflates a layout chosen by
 * resource id into itself and keeps the title, description, message and button views that the bind
 * methods find by id. It then sets their text, and clearViews drops all five references.
 */
package com.ak.android.engine.click;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

final class DialogLayout extends FrameLayout {
    private TextView titleView;
    private TextView descView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    public DialogLayout(Context context, int layoutId) {
        super(context);
        // Inflating with this view as root adds the layout's children here, so the bind methods
        // can find them by id.
        View.inflate(context, layoutId, this);
    }

    public final void bindTitleView(int titleId) {
        titleView = findViewById(titleId);
    }

    public final void bindDescView(int descId) {
        descView = findViewById(descId);
    }

    public final void bindMessageView(int messageId) {
        messageView = findViewById(messageId);
    }

    public final void bindNegativeButton(int negativeId) {
        negativeButton = findViewById(negativeId);
    }

    public final void bindPositiveButton(int positiveId) {
        positiveButton = findViewById(positiveId);
    }

    private static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public final void setTitleText(CharSequence text) {
        applyText(titleView, text);
    }

    public final void setDescText(CharSequence text) {
        applyText(descView, text);
        // Empty or null text also hides the description; setting non-empty text later does not
        // make it visible again.
        if (TextUtils.isEmpty(text)) {
            descView.setVisibility(View.GONE);
        }
    }

    public final void setNegativeText(CharSequence text) {
        applyText(negativeButton, text);
    }

    public final void setPositiveText(CharSequence text) {
        applyText(positiveButton, text);
    }

    public final void setMessageText(CharSequence text) {
        applyText(messageView, text);
    }

    private static void applyText(TextView view, CharSequence text) {
        // Views that were never bound, or were cleared by clearViews, are skipped; null and empty
        // text both set an empty string.
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else {
            view.setText(text);
        }
    }

    public final Button getPositiveButton() {
        return positiveButton;
    }

    public final Button getNegativeButton() {
        return negativeButton;
    }

    /**
     * After this, both button getters return null.
     */
    public final void clearViews() {
        titleView = null;
        descView = null;
        messageView = null;
        negativeButton = null;
        positiveButton = null;
    }
}
