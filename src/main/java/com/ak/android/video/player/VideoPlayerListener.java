package com.ak.android.video.player;

/** What a VideoPlayer tells as playback goes; times and positions are in ms. */
public interface VideoPlayerListener {
    void onVideoPrepared();

    void onVideoSizeChanged(int duration, int videoWidth, int videoHeight);

    void onVideoStarted(int duration);

    void onVideoProgress(int progress);

    void onVideoBuffering(int percent);

    void onVideoPaused(int currentPosition);

    void onVideoSeekComplete(int currentPosition);

    void onVideoEnded(int currentPosition);

    void onVideoCompleted();
}
