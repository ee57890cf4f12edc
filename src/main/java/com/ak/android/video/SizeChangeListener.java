package com.ak.android.video;

/** Told when VideoPlayerLayout has fitted the picture to a new video size. */
public interface SizeChangeListener {
    void onSizeChanged();
}
