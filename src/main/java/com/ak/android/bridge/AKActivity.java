/*
 * Hosts the SDK's landing page. It asks the SDK's Bridge for an ActivityBridge and passes every
 * lifecycle step and back press to it.
 */
package com.ak.android.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.ak.android.base.landingpage.ActivityBridge;

/**
 * The SDK's built-in landing-page Activity; its lifecycle goes to the bridge's ActivityBridge.
 */
public class AKActivity extends Activity {
    private ActivityBridge mActivityBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityBridge = (ActivityBridge) new Bridge().invoke(51004);
        // The bridge gets the Activity right after super.onCreate, before any other lifecycle call
        // reaches it.
        mActivityBridge.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityBridge.onResume();
    }

    @Override
    protected void onPause() {
        // The bridge acts before the Activity's own pause and destroy, so it can pause or destroy
        // its WebView while the Activity is still intact.
        mActivityBridge.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mActivityBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The bridge returns true when it handled back itself, such as by going back in the
        // WebView's history.
        if (!mActivityBridge.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
