/*
 * Hosts a network video ad inline as a RelativeLayout and can move it into a separate full-screen
 * window and back. The constructor reads the "video" URL from the ad content, creates a
 * VideoPlayer only for http or https addresses, adds a VideoView and registers itself as both the
 * player's listener and a global layout listener. On the first layout pass it re-adds itself to
 * its parent at a 16:9 height derived from its width, and those layout params are what
 * exitFullScreen later restores. Player callbacks update the controller and report playback events
 * 81 to 85 to the ad, while size changes refit the video to the current display area.
 */
package com.ak.android.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.device.ScreenInfo;
import com.ak.android.base.util.Logger;
import com.ak.android.base.util.TimeFormatter;
import com.ak.android.engine.event.EventBuilder;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.ak.android.video.player.PlayerState;
import com.ak.android.video.player.VideoPlayer;
import com.ak.android.video.player.VideoPlayerListener;
import com.ak.android.video.ui.VideoController;
import com.ak.android.video.ui.VideoView;

public final class VideoPlayerLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener, VideoPlayerListener {
    // 16:9
    private static final float ASPECT_RATIO = 1.7777778f;

    /**
     * Width over height of the video itself, set in onVideoSizeChanged and zero until the first
     * size callback.
     */
    private float videoAspectRatio;
    /**
     * width and height hold the current display area in pixels: the inline 16:9 size, or the
     * screen size while in full screen.
     */
    private int width;
    private int height;
    private float viewAspectRatio;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Makes onGlobalLayout resize only once, even though the listener stays registered.
     */
    private boolean firstLayout = true;

    // layout params
    ViewGroup.LayoutParams layoutParams;
    /**
     * Window root that receives the video view in full screen; package-visible so the enter and
     * exit hooks can move the view.
     */
    RelativeLayout fullScreenContainer;

    boolean fullScreen = false;
    /**
     * originalOrientation is the configuration orientation when full screen starts;
     * savedOrientation is the requested orientation that exitFullScreen requests last.
     */
    private int originalOrientation;
    private int savedOrientation;

    private int screenWidth;
    private int screenHeight;

    // views
    VideoView videoView;
    public VideoController controller;
    private ViewGroup parentContainer;
    public VideoPlayer player;

    private boolean muted;

    private SizeChangeListener listener;

    WindowManager.LayoutParams windowParams;
    WindowManager windowManager;
    public Activity activity;
    public NativeVideoAd nativeVideoAd;

    /**
     * aVideoAd must be non-null with content; an empty URL sends event 90002 and a non-http(s) URL
     * sends 90003, leaving player null so the null-guarded playback methods do nothing.
     */
    public VideoPlayerLayout(Activity aActivity, NativeVideoAd aVideoAd, boolean aMuted) {
        super(aActivity);

        // 内部初始化
        activity = aActivity;
        nativeVideoAd = aVideoAd;

        // 设置视频源
        final String videoUrl = nativeVideoAd.getContent().optString("video", "");
        if (TextUtils.isEmpty(videoUrl)) {
            EventBuilder.create(90002, "Video url is empty").send();
            Logger.debug("\u53c2\u6570\u9519\u8bef: NativeVideoAd \u4e2d\u65e0\u89c6\u9891\uff08\u8c03\u7528hasVideo\u5224\u65ad\u662f\u5426\u542b\u6709\u89c6\u9891\uff09");
        } else if (videoUrl.toLowerCase().startsWith("http://") || videoUrl.toLowerCase().startsWith("https://")) {
            createPlayer(videoUrl);
        } else {
            EventBuilder.create(90003, "Video url is error").send();
            Logger.debug("\u64ad\u653e\u9519\u8bef: \u89c6\u9891\u5730\u5740\u975e\u7f51\u7edc\u5730\u5740");
        }

        // Mute is applied after any player exists so the volume reaches it, and the flag is kept
        // either way for the controller icon.
        applyMute(aMuted);

        addLayoutListener();

        addVideoView();
        updateControllerMute();

        setPlayerListener(this);

        initWindow();
    }

    /**
     * Prepares, but does not show, the full-screen window: low-profile system UI on API 11 and up,
     * RGBA_8888 format and keep-screen-on; enterFullScreen fills in the size.
     */
    private void initWindow() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        fullScreenContainer = new FullScreenContainer(this, AppContext.getContext());
    }

    /**
     * Repeats the constructor's setup steps but neither refreshes the controller's mute icon nor
     * builds the window.
     */
    private void setupVideo(final Activity aActivity, final NativeVideoAd aVideoAd, boolean aMuted) {
        // 内部初始化
        activity = aActivity;
        nativeVideoAd = aVideoAd;

        // 设置视频源
        final String videoUrl = nativeVideoAd.getContent().optString("video", "");
        if (TextUtils.isEmpty(videoUrl)) {
            EventBuilder.create(90002, "Video url is empty").send();
            Logger.debug("\u53c2\u6570\u9519\u8bef: NativeVideoAd \u4e2d\u65e0\u89c6\u9891\uff08\u8c03\u7528hasVideo\u5224\u65ad\u662f\u5426\u542b\u6709\u89c6\u9891\uff09");
        } else if (videoUrl.toLowerCase().startsWith("http://") || videoUrl.toLowerCase().startsWith("https://")) {
            createPlayer(videoUrl);
        } else {
            EventBuilder.create(90003, "Video url is error").send();
            Logger.debug("\u64ad\u653e\u9519\u8bef: \u89c6\u9891\u5730\u5740\u975e\u7f51\u7edc\u5730\u5740");
        }

        applyMute(aMuted);

        addLayoutListener();

        addVideoView();

        setPlayerListener(this);
    }

    private void addLayoutListener() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void addVideoView() {
        videoView = new VideoView(AppContext.getContext(), this);
        addView(videoView);
    }

    private void createPlayer(String aVideoUrl) {
        player = new VideoPlayer(aVideoUrl);
    }

    private void setPlayerListener(VideoPlayerListener listener) {
        if (player != null) {
            player.setListener(listener);
        }
    }

    /**
     * On the first pass the height is fixed from the width at 16:9, e.g. 1080 wide gives 607 high;
     * the view then removes and re-adds itself to its parent with those params, which are kept as
     * the inline size.
     */
    @Override
    public final void onGlobalLayout() {
        if (firstLayout) {
            width = getWidth();
            height = (int) (width / ASPECT_RATIO);

            layoutParams = new RelativeLayout.LayoutParams(width, height);
            ViewParent parent = getParent();
            if (parent != null) {
                parentContainer = (ViewGroup) parent;
                parentContainer.removeViewInLayout(this);
            }
            parentContainer.addView(this, layoutParams);

            firstLayout = false;
        }
    }

    /**
     * Performs the same 16:9 resize as the first layout pass but without the one-time guard.
     */
    private void applyAspectLayout() {
        width = getWidth();
        height = (int) (width / ASPECT_RATIO);

        layoutParams = new RelativeLayout.LayoutParams(width, height);
        ViewParent parent = getParent();
        if (parent != null) {
            parentContainer = (ViewGroup) parent;
            parentContainer.removeViewInLayout(this);
        }
        parentContainer.addView(this, layoutParams);
    }

    /**
     * Flags a screen switch on the playback state, restores orientation, posts the hook that moves
     * the view back, then resets width and height to the saved inline params so the video is
     * refitted for inline display.
     */
    public final void exitFullScreen() {
        if (fullScreen) {
            player.playbackState.screenSwitched = true;

            // The orientation seen at entry is requested first and then replaced by the requested
            // orientation saved at entry.
            if (originalOrientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (originalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            activity.setRequestedOrientation(savedOrientation);

            AppContext.post(new ExitFullScreenHook(this));

            // reset width and height back
            width = layoutParams.width;
            height = layoutParams.height;

            computeVideoSize();

            applyMute(muted);
            updateControllerMute();

            controller.showNormalScreen();

            fullScreen = false;
        }
    }

    /**
     * Fits the video inside width by height while keeping its ratio: a relatively wider video
     * fills the width, otherwise the height. For example a 16:9 video in a 1080x1080 area becomes
     * 1080x607, and a 4:3 video in a 1920x1080 area becomes 1440x1080.
     */
    private void computeVideoSize() {
        viewAspectRatio = (float) width / height;
        if (videoAspectRatio > viewAspectRatio) {
            scaledWidth = width;
            scaledHeight = (int) (scaledWidth / videoAspectRatio);
        } else {
            scaledHeight = height;
            scaledWidth = (int) (scaledHeight * videoAspectRatio);
        }

        controller.setVideoSize(scaledWidth, scaledHeight);
    }

    /**
     * Saves both orientations, forces sensor landscape and sizes the window to the screen minus
     * the status bar; on API 19 and up it uses the real screen size instead, with a translucent
     * status bar and navigation hidden in sticky immersive mode.
     */
    public final void enterFullScreen() {
        if (!fullScreen) {
            player.playbackState.screenSwitched = true;
            originalOrientation = activity.getResources().getConfiguration().orientation;
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenWidth = ScreenInfo.getWidth();
            screenHeight = ScreenInfo.getHeight() - ScreenInfo.getStatusBarHeight(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                windowParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                screenWidth = ScreenInfo.getRealWidth();
                screenHeight = ScreenInfo.getRealHeight();
            }
            width = screenWidth;
            height = screenHeight;

            windowParams.width = width;
            windowParams.height = height;

            // The posted hook moves the view into the window, while the refit and controller
            // updates below happen in this call.
            AppContext.post(new EnterFullScreenHook(this));

            computeVideoSize();
            if (player != null) {
                player.setSpeed(1.0f);
            }

            // Entry always shows the muted icon; exitFullScreen reapplies the stored muted flag
            // and its matching icon.
            controller.showMuted();
            controller.showFullScreen();

            fullScreen = true;
        }
    }

    private void updateControllerMute() {
        if (muted) {
            controller.showMuted();
        } else {
            controller.showUnmuted();
        }
    }

    private void updateControllerPlayState() {
        if (fullScreen) {
            controller.showFullScreen();
        } else {
            controller.showNormalScreen();
        }
    }

    private void setSurface(Surface aSurface) {
        if (player != null) {
            player.setSurface(aSurface);
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Stores the mute state, sets volume 0 or 1, and then starts playback.
     */
    public final void setMuted(boolean aMuted) {
        applyMute(aMuted);
        play();
    }

    public final void play() {
        if (player != null) {
            player.play();
        }
    }

    public final void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public final void resume() {
        if (player != null) {
            player.resume();
        }
    }

    private void detachPlayer() {
        if (player != null) {
            player.detachView();
        }
    }

    /**
     * Detaches and releases the player, then drops the window manager, ad and activity references,
     * so later full-screen or playback-event calls would dereference the cleared fields.
     */
    public final void release() {
        if (player != null) {
            player.detachView();
            player.release();
        }

        windowManager = null;
        nativeVideoAd = null;
        activity = null;
    }

    public final void applyMute(boolean aMuted) {
        muted = aMuted;
        if (player != null) {
            player.setVolume(aMuted ? 0 : 1);
        }
    }

    /**
     * Reports IDLE when no player was created.
     */
    private int getPlayerState() {
        return player != null ? player.getState() : PlayerState.IDLE;
    }

    public final boolean hasParent() {
        return getParent() != null;
    }

    public final void setListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    private void clearReferences() {
        windowManager = null;
        nativeVideoAd = null;
        activity = null;
    }

    @Override
    public final void onVideoSizeChanged(int duration, int videoWidth, int videoHeight) {
        controller.reset();
        String time = TimeFormatter.format(duration);
        controller.setTotalTime(time);
        controller.setDuration(duration);

        videoAspectRatio = (float) videoWidth / videoHeight;
        computeVideoSize();

        if (listener != null) {
            listener.onSizeChanged();
        }
    }

    @Override
    public final void onVideoCompleted() {
        // Reports event 81 with value 0, then restores the mute icon and the screen-mode controls
        // before showing the paused state.
        nativeVideoAd.onVideoChanged(81, 0);
        updateControllerMute();
        if (fullScreen) {
            controller.showFullScreen();
        } else {
            controller.showNormalScreen();
        }
        controller.showPaused();
    }

    @Override
    public final void onVideoPrepared() {
        controller.showPrepared();
    }

    @Override
    public final void onVideoProgress(int progress) {
        controller.setProgress(progress);
        controller.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onVideoBuffering(int percent) {
        controller.setBufferProgress(percent);
    }

    @Override
    public final void onVideoStarted(int duration) {
        // Events 82 to 85 report start with the duration, and pause, seek completion and end with
        // the current position.
        nativeVideoAd.onVideoChanged(82, duration);
        controller.showPlaying();
    }

    @Override
    public final void onVideoPaused(int currentPosition) {
        nativeVideoAd.onVideoChanged(83, currentPosition);
        controller.showPaused();
    }

    @Override
    public final void onVideoSeekComplete(int currentPosition) {
        nativeVideoAd.onVideoChanged(84, currentPosition);
        controller.showStopped();
    }

    @Override
    public final void onVideoEnded(int currentPosition) {
        nativeVideoAd.onVideoChanged(85, currentPosition);
        controller.showStopped();
        // Reaching the end while in full screen also returns the view inline.
        if (fullScreen) {
            exitFullScreen();
        }
    }
}
