package com.ak.android.base.landingpage;

import android.content.Context;

/**
 * A landing page the host shows in place of the SDK's own; it reports to the listener.
 */
public interface ILandingPageView {
    void open(Context context, String url, ILandingPageListener listener);
}
