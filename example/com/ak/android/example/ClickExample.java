package com.ak.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.ak.android.bridge.AKActivity;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.click.ClickHandler;
import com.ak.android.engine.click.DefaultInterceptor;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Ad clicks: an in-app page, the browser, the download prompt, and an sllgo:// link in a landing page. */
class ClickExample {
    static void run(HostExample host) throws Exception {
        // The apps a link would open: the browser the browser ad names, and an app for example:// links.
        ComponentName app = new ComponentName("com.example.browser", "Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("example");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(app, filter);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList ads = (ArrayList) host.load(51010, "inapp_1", "browser_1", "download_1")[1];

        for (Object ad : ads) {
            final StringBuilder codes = new StringBuilder();
            ClickHandler handler = new ClickHandler((AdClickInfo) ad, new DefaultInterceptor());
            handler.setCallback(code -> codes.append(code).append(' '));
            handler.performClick(activity);
            HostExample.waitFor(() -> codes.length() > 0, 3000);
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt != null && prompt.isShowing()) {
                System.out.println("prompt: " + view(prompt, "tv_title").getText() + " / " + view(prompt, "tv_desc").getText());
                view(prompt, "btn_positive").performClick();
            }
            Intent started = shadowOf(host.app).getNextStartedActivity();
            System.out.println("click " + ((AdClickInfo) ad).getKey() + ": callback " + codes + "started "
                    + (started == null ? "nothing" : started.getComponent() != null ? started.getComponent().getClassName()
                    + " url=" + started.getStringExtra("url") : started.getPackage() + " " + started.getData()));
            if (started != null && started.getComponent() != null) {
                AKActivity page = Robolectric.buildActivity(AKActivity.class, started).setup().get();
                WebView web = (WebView) shadowOf(page).getContentView();
                System.out.println("AKActivity WebView loaded " + shadowOf(web).getLastLoadedUrl());
            }
        }

        // The host's own landing-page view opens the page; a link in it is sllgo://deeplink.
        HostExample.Host view = new HostExample.Host("landing view");
        host.bridge.invoke(51003, view);
        new ClickHandler((AdClickInfo) ads.get(0), new DefaultInterceptor()).performClick(activity);
        String json = "{\"scheme\":\"example://item/1\",\"track\":[\"" + host.service.base() + "/track/sllgo\"]}";
        String link = "sllgo://deeplink=" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
        System.out.println("sllgo link taken: " + ((DynamicObject) view.last()[3]).invoke(52024, link)
                + ", opened " + shadowOf(host.app).getNextStartedActivity().getData());
        host.bridge.invoke(51003);
        HostExample.waitFor(() -> host.service.reports().toString().contains("/track/sllgo"), 5000);
        System.out.println("reports: " + host.service.reports());
    }

    private static TextView view(Dialog d, String name) {
        return d.findViewById(d.getContext().getResources().getIdentifier("ak_download_confirm_" + name, "id",
                d.getContext().getPackageName()));
    }
}
