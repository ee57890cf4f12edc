/*
 * Resolves the download confirmation layout and its view ids by name at runtime. Every getter
 * prefixes its name with 'ak_' and looks it up in the application package's resources, so the host
 * app must ship resources with those names. Resources.getIdentifier returns 0 when a name is
 * missing.
 */
package com.ak.android.engine.click;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceLookup implements ResourceProvider {

    private Context context;

    public ResourceLookup(Context context) {
        this.context = context;
    }

    @Override
    public final int getLayoutId() {
        return getResId("download_confirm_alert_layout", "layout");
    }

    @Override
    public final int getTitleId() {
        return getResId("download_confirm_tv_title", "id");
    }

    @Override
    public final int getDescId() {
        return getResId("download_confirm_tv_desc", "id");
    }

    @Override
    public final int getMessageId() {
        return getResId("download_confirm_tv_message", "id");
    }

    @Override
    public final int getNegativeId() {
        return getResId("download_confirm_btn_negative", "id");
    }

    @Override
    public final int getPositiveId() {
        return getResId("download_confirm_btn_positive", "id");
    }

    private int getResId(String name, String type) {
        Resources resources = context.getResources();
        // For example, getTitleId looks up the id named 'ak_download_confirm_tv_title'.
        String resName = "ak_" + name;
        // The application context's package is searched, whatever kind of context was passed in.
        String packageName = context.getApplicationContext().getPackageName();

        return resources.getIdentifier(resName, type, packageName);
    }

    private boolean hasAllResources() {
        return getLayoutId() != 0
                && getTitleId() != 0
                && getDescId() != 0
                && getMessageId() != 0
                && getNegativeId() != 0
                && getPositiveId() != 0;
    }
}
