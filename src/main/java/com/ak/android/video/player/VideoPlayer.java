/*
 * Wraps one MediaPlayer, tracks its lifecycle in an int state from PlayerState, and turns
 * MediaPlayer callbacks into VideoPlayerListener calls. play() moves from idle or error through
 * setDataSource and prepareAsync. onPrepared starts playback only if play() is still the latest
 * request, because pause() and stop() clear it. While playing, a task on the main looper reposts
 * itself and reports the position every 500 ms. The layout shares playbackState so that moving the
 * surface between windows does not pause playback, and the listener must be set first because
 * callbacks use it without a check.
 */
package com.ak.android.video.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ak.android.base.app.SafeRunnable;
import com.ak.android.base.util.Logger;

/** Plays one video address through android.media.MediaPlayer and tells its listener how playback goes. */
public final class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Milliseconds between onVideoProgress calls: 500 gives two position reports per second of
     * playback.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /** Shared with the layout: screenSwitched is set while the picture moves to or from the full-screen window. */
    public static final class PlaybackState {
        /**
         * The layout sets this before the picture changes windows, and setSurface clears it once
         * the new non-null surface arrives, so only the null surface of that swap skips the pause.
         */
        public boolean screenSwitched;
    }

    public final PlaybackState playbackState = new PlaybackState();

    private final String url;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Posts to the main looper, so progressTask and the progress calls it makes on the listener
     * always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerListener listener;
    private int state = PlayerState.IDLE;
    /**
     * play() sets this and pause() and stop() clear it in any state, so pausing while PREPARING
     * keeps onPrepared from starting playback.
     */
    private boolean startWhenPrepared;
    /**
     * Kept so start() can apply it: setSpeed only pushes it to MediaPlayer while PLAYING, so a
     * speed set while paused takes effect on the next start.
     */
    private float speed = 1.0f;
    // MediaPlayer's own starts at full volume
    private float volume = 1.0f;

    /**
     * Reposts itself only while the state is PLAYING, so the chain ends on its own after a pause,
     * stop, completion or error, and those paths also remove any pending run.
     */
    private final SafeRunnable progressTask = new SafeRunnable() {
        @Override
        protected void hookRun() {
            if (state == PlayerState.PLAYING) {
                listener.onVideoProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Registers this object for all seven MediaPlayer callbacks; the data source is set later, by
     * the first play().
     */
    public VideoPlayer(String url) {
        this.url = url;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Both channels get the same level, and the stored value is what getVolume returns when
        // the controller decides between mute and unmute.
        mediaPlayer.setVolume(volume, volume);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (state == PlayerState.PLAYING) {
            applySpeed();
        }
    }

    // While the picture moves between windows the old surface goes away and a new one comes;
    // playback goes on. Losing the surface otherwise pauses.
    public void setSurface(Surface surface) {
        // During a window swap the old surface is destroyed first, arriving here as null while
        // screenSwitched is set so nothing pauses, and then the new surface arrives and clears the
        // flag.
        if (surface == null && !playbackState.screenSwitched) {
            pause();
        }
        mediaPlayer.setSurface(surface);
        if (surface != null) {
            playbackState.screenSwitched = false;
        }
    }

    public void play() {
        startWhenPrepared = true;
        switch (state) {
            // MediaPlayer accepts setDataSource only from its idle state, so a player in error is
            // reset before the same URL is tried again.
            case PlayerState.ERROR:
                mediaPlayer.reset();
                // fall through: start over from idle
            case PlayerState.IDLE:
                try {
                    mediaPlayer.setDataSource(url);
                } catch (java.io.IOException e) {
                    // On a bad URL the state becomes ERROR, so the next play() resets and retries;
                    // startWhenPrepared stays set but nothing is preparing.
                    Logger.error("VideoPlayer: " + e);
                    state = PlayerState.ERROR;
                    return;
                }
                // fall through
            case PlayerState.STOPPED:
                // A stopped MediaPlayer keeps its data source but must be prepared again before it
                // can start, so STOPPED skips setDataSource.
                state = PlayerState.PREPARING;
                mediaPlayer.prepareAsync();
                break;
            // These states need no preparing, and from COMPLETED MediaPlayer.start plays the video
            // again from the beginning.
            case PlayerState.PREPARED:
            case PlayerState.PAUSED:
            case PlayerState.COMPLETED:
                start();
                break;
            // PREPARING starts later through onPrepared because startWhenPrepared is now set, and
            // PLAYING needs nothing.
            default:
                break;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        // Outside PLAYING only the start request is cleared, and the listener hears nothing.
        if (state == PlayerState.PLAYING) {
            mediaPlayer.pause();
            state = PlayerState.PAUSED;
            handler.removeCallbacks(progressTask);
            listener.onVideoPaused(mediaPlayer.getCurrentPosition());
        }
    }

    public void resume() {
        // Unlike play(), this never prepares or restarts and acts only on a paused player.
        if (state == PlayerState.PAUSED) {
            start();
        }
    }

    public void stop() {
        startWhenPrepared = false;
        // Only states in which the player has been prepared are stopped; in IDLE, PREPARING,
        // STOPPED or ERROR the call just cancels a pending start.
        if (state == PlayerState.PREPARED || state == PlayerState.PLAYING || state == PlayerState.PAUSED
                || state == PlayerState.COMPLETED) {
            // The position is read before stop() so that onVideoEnded reports where playback was.
            int position = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            state = PlayerState.STOPPED;
            handler.removeCallbacks(progressTask);
            listener.onVideoEnded(position);
        }
    }

    public void detachView() {
        // Drops the surface without pausing and without touching screenSwitched, unlike
        // setSurface(null).
        mediaPlayer.setSurface(null);
    }

    public void release() {
        // Pending progress is removed before release because progressTask reads the position from
        // the MediaPlayer.
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
        state = PlayerState.IDLE;
    }

    public float getVolume() {
        return volume;
    }

    public int getState() {
        return state;
    }

    /**
     * Shared by play(), resume() and onPrepared, this marks PLAYING, applies the stored speed,
     * reports the duration and then restarts the progress chain; the removeCallbacks keeps two
     * chains from running when one start follows another.
     */
    private void start() {
        mediaPlayer.start();
        state = PlayerState.PLAYING;
        applySpeed();
        listener.onVideoStarted(mediaPlayer.getDuration());
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23, so on older devices the speed stays at 1.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The size is reported here together with the duration, which onVideoSizeChanged leaves
        // out while preparing.
        state = PlayerState.PREPARED;
        listener.onVideoPrepared();
        listener.onVideoSizeChanged(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());
        if (startWhenPrepared) {
            start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // While preparing the duration is not known yet; onPrepared reports the size then.
        if (state != PlayerState.PREPARING) {
            listener.onVideoSizeChanged(mp.getDuration(), width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100, and VideoController scales it by the seek bar's max.
        listener.onVideoBuffering(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        listener.onVideoSeekComplete(mp.getCurrentPosition());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED makes the next play() call start() again rather than prepare.
        state = PlayerState.COMPLETED;
        handler.removeCallbacks(progressTask);
        listener.onVideoCompleted();
        // the video has ended too: the layout reports it and leaves full screen
        listener.onVideoEnded(mp.getCurrentPosition());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error("VideoPlayer error " + what + ", " + extra);
        state = PlayerState.ERROR;
        handler.removeCallbacks(progressTask);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the listener is not told of the error.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.debug("VideoPlayer info " + what + ", " + extra);
        // Returning false means the info is only logged and not treated as handled.
        return false;
    }
}
