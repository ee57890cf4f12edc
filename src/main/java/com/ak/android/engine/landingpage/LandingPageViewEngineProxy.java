/*
 * Opens a landing page through the host. open wraps the SDK listener in a DynamicObject and passes
 * it, with the context and address, to the host's invoke under OPEN. The host then calls that
 * object's invoke with one of the page codes. Each code's arguments are cast and forwarded to the
 * matching listener method.
 */
package com.ak.android.engine.landingpage;

import android.content.Context;

import com.ak.android.base.landingpage.ILandingPageListener;
import com.ak.android.base.landingpage.ILandingPageView;
import com.ak.android.bridge.DynamicObject;

/**
 * The host's landing-page view: open goes to the host's invoke, and the host reports the page
 * back through the listener object it is given.
 */
public class LandingPageViewEngineProxy implements ILandingPageView {
    /** (Context, String url, DynamicObject listener) */
    public static final int OPEN = 52021;
    /** (String url) */
    public static final int ON_PAGE_STARTED = 52022;
    /** (String url) */
    public static final int ON_PAGE_FINISHED = 52023;
    /** (String url) -> Boolean */
    public static final int SHOULD_OVERRIDE_URL_LOADING = 52024;
    /** (Integer code, String desc, String failingUrl) */
    public static final int ON_RECEIVED_ERROR = 52025;
    /** (String url) */
    public static final int ON_DOWNLOAD_START = 52026;
    /** () */
    public static final int ON_PAGE_EXIT = 52027;

    private final DynamicObject mHost;

    public LandingPageViewEngineProxy(DynamicObject host) {
        mHost = host;
    }

    @Override
    public void open(Context context, String url, final ILandingPageListener listener) {
        DynamicObject listenerObject = new DynamicObject() {
            @Override
            public Object invoke(int code, Object... params) {
                switch (code) {
                    case ON_PAGE_STARTED:
                        // The second argument of onPageStarted is always null here.
                        listener.onPageStarted((String) params[0], null);
                        break;
                    case ON_PAGE_FINISHED:
                        listener.onPageFinished((String) params[0]);
                        break;
                    case SHOULD_OVERRIDE_URL_LOADING:
                        // Only this code returns a value: the listener's answer boxed as Boolean.
                        // Every other code, known or not, returns null.
                        return Boolean.valueOf(listener.shouldOverrideUrlLoading((String) params[0]));
                    case ON_RECEIVED_ERROR:
                        listener.onReceivedError((Integer) params[0], (String) params[1], (String) params[2]);
                        break;
                    case ON_DOWNLOAD_START:
                        listener.onDownloadStart((String) params[0]);
                        break;
                    case ON_PAGE_EXIT:
                        listener.onPageExit();
                        break;
                }
                return null;
            }

            @Override
            public String getTag() {
                return "LandingPageListener";
            }
        };
        // The listener object is made anew on each open, so each page reports to the listener it
        // was opened with.
        mHost.invoke(OPEN, context, url, listenerObject);
    }
}
