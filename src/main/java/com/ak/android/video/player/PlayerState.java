package com.ak.android.video.player;

/** The states of a VideoPlayer, as getState() returns them. */
public final class PlayerState {
    public static final int IDLE = 0;
    public static final int PREPARING = 1;
    public static final int PREPARED = 2;
    public static final int PLAYING = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int COMPLETED = 6;
    public static final int ERROR = 7;

    private PlayerState() {
    }
}
