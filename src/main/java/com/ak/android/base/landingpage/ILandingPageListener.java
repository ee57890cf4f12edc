package com.ak.android.base.landingpage;

import android.graphics.Bitmap;

/**
 * What a landing page tells the SDK while it shows an ad's page.
 */
public interface ILandingPageListener {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    /** @return true when the SDK took the link and the page must not load it */
    boolean shouldOverrideUrlLoading(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onDownloadStart(String url);

    void onPageExit();
}
