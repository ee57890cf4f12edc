/*
 * Shows an ad's landing page inside the Activity handed over by AKActivity, as its ActivityBridge.
 * onCreate reads the window flags, the ad key and the url from the Activity's intent. It builds a
 * DefaultLandingPagerListenerImpl for that key and loads the url in a WebView it creates. Page
 * events, url overrides, errors and downloads from the WebView all go to that listener. The
 * lifecycle calls are passed on to the WebView, and any exception is logged and closes the
 * Activity.
 */
package com.ak.android.base.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.android.base.util.Logger;
import com.ak.android.engine.click.DefaultInterceptor;

/**
 * 内置落地页：在 WebView 中打开 intent 的 url，链接与下载交给该广告 key 的落地页监听
 */
public class LandingPageBridge implements ActivityBridge {
    private Activity mActivity;
    private WebView mWebView;
    private ILandingPageListener mListener;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        try {
            Intent intent = activity.getIntent();
            // A missing WindowFlags extra gives 0, and adding 0 changes no window flag.
            activity.getWindow().addFlags(intent.getIntExtra("WindowFlags", 0));

            DefaultInterceptor.DefaultLandingPagerListenerImpl listener = new DefaultInterceptor.DefaultLandingPagerListenerImpl();
            listener.setKey(intent.getStringExtra("key"));
            // Set before the WebView exists, so every WebViewClient callback below finds a
            // listener.
            mListener = listener;

            mWebView = new WebView(activity);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    mListener.onPageStarted(url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mListener.onPageFinished(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The listener's answer is returned to the WebView: true keeps the WebView
                    // from loading the url itself.
                    return mListener.shouldOverrideUrlLoading(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mListener.onReceivedError(errorCode, description, failingUrl);
                }
            });
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    mListener.onDownloadStart(url);
                }
            });
            activity.setContentView(mWebView);
            mWebView.loadUrl(intent.getStringExtra("url"));
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            // If onCreate failed, mWebView is null here, and the exception goes to
            // onCatchException, which finishes the Activity.
            mWebView.onResume();
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            mWebView.onPause();
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // onCreate may have failed before the WebView existed: the Activity then goes
            // straight to onDestroy.
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            onCatchException(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // Back first walks the WebView's history. Only on the first page is the exit reported
            // to the listener.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            mListener.onPageExit();
        } catch (Exception e) {
            onCatchException(e);
        }
        // Returning false makes AKActivity run the default back handling, which closes the page.
        // This is also what happens after an exception.
        return false;
    }

    @Override
    public void onCatchException(Exception exception) {
        Logger.error("landing page: " + exception);
        // mActivity is null only when onCreate was never reached, so there is no Activity to
        // finish.
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
