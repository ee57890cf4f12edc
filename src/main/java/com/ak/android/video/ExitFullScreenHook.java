/*
 * Undoes the enter hook: detaches the video view from the full-screen container, removes that
 * window immediately and re-adds the view inline with the owner's saved layout params.
 */
package com.ak.android.video;

import com.ak.android.base.app.SafeRunnable;

final class ExitFullScreenHook extends SafeRunnable {

    final VideoPlayerLayout owner;

    ExitFullScreenHook(final VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    protected final void hookRun() {
        owner.fullScreenContainer.removeViewInLayout(owner.videoView);
        owner.windowManager.removeViewImmediate(owner.fullScreenContainer);
        owner.addView(owner.videoView, owner.layoutParams);
    }
}
