package com.ak.android.video;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/** The root of the full-screen window: the video view on black; Back leaves full screen. */
final class FullScreenContainer extends RelativeLayout {
    private final VideoPlayerLayout owner;

    FullScreenContainer(VideoPlayerLayout owner, Context context) {
        super(context);
        this.owner = owner;
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            owner.exitFullScreen();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
