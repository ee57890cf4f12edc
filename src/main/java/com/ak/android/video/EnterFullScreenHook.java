/*
 * Moves the owner's video view out of its inline layout into the full-screen container, filling
 * it, then adds that container as a window using the params prepared by enterFullScreen.
 */
package com.ak.android.video;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ak.android.base.app.SafeRunnable;

final class EnterFullScreenHook extends SafeRunnable {

    final VideoPlayerLayout owner;

    EnterFullScreenHook(final VideoPlayerLayout owner) {
        this.owner = owner;
    }

    @Override
    protected final void hookRun() {
        owner.removeViewInLayout(owner.videoView);
        owner.fullScreenContainer.addView(owner.videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        owner.windowManager.addView(owner.fullScreenContainer, owner.windowParams);
    }
}
