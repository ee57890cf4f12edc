/*
 * Extends the landing-page activity bridge so that, after the base class handles a caught
 * exception, an error event 40008 carrying that exception is also sent.
 */
package com.ak.android.bridge;

import com.ak.android.base.landingpage.LandingPageBridge;
import com.ak.android.engine.event.EventBuilder;

public class AKActivityBridge extends LandingPageBridge {
    public AKActivityBridge() {
    }

    @Override
    public void onCatchException(Exception exception) {
        super.onCatchException(exception);
        EventBuilder.create(40008, "onCatchException").withError(exception).send();
    }
}
