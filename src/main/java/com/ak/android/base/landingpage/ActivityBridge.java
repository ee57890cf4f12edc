package com.ak.android.base.landingpage;

import android.app.Activity;
import android.os.Bundle;

/**
 * What AKActivity hands its lifecycle to.
 */
public interface ActivityBridge {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** @return true when Back was handled and the Activity stays */
    boolean onBackPressed();

    void onCatchException(Exception exception);
}
