/*
 * Builds the control row over the video and routes button clicks to the owning VideoPlayerLayout.
 * Its two flags, playing and fullScreen, change only through the show* methods, so the owner must
 * call those as the player changes for the next click to act correctly. The seek bar's max is the
 * duration in ms, its progress is the position in ms, and its secondary progress is the buffered
 * share of the max.
 */
package com.ak.android.video.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ak.android.video.VideoPlayerLayout;

/**
 * The control bar: play/pause, current time, progress and buffer, total time, mute and full screen.
 * The buttons show what they do (播放/暂停, 全屏/退出); the mute button shows the sound (静音/有声).
 */
public final class VideoController extends LinearLayout implements View.OnClickListener {
    private final VideoPlayerLayout owner;
    /**
     * This is the TextureView from VideoView, and setVideoSize replaces its layout params to fit
     * the picture.
     */
    private final View picture;
    final Button playButton;
    final Button muteButton;
    final Button screenButton;
    final SeekBar seekBar;
    final TextView currentTime;
    final TextView totalTime;
    private boolean playing;
    private boolean fullScreen;

    public VideoController(Context context, VideoPlayerLayout owner, View picture) {
        super(context);
        this.owner = owner;
        this.picture = picture;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // ARGB 0x80000000 is black at half opacity, so the video shows through the bar.
        setBackgroundColor(0x80000000);

        playButton = addButton(context, "播放");
        currentTime = addTime(context);
        seekBar = new SeekBar(context);
        // seeking is not offered: the bar only shows progress and buffer
        seekBar.setEnabled(false);
        // Width 0 with weight 1 gives the seek bar all the width left over after the time labels
        // and buttons.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTime = addTime(context);
        muteButton = addButton(context, "有声");
        screenButton = addButton(context, "全屏");
    }

    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    private TextView addTime(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setText("00:00");
        addView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // The choice follows the playing flag rather than the player, so it depends on the
            // owner calling showPlaying or showPaused.
            if (playing) {
                owner.pause();
            } else {
                owner.play();
            }
        } else if (v == muteButton && owner.player != null) {
            // toggles the player's sound, which the label does not show in full screen
            if (owner.player.getVolume() > 0) {
                // Any volume above 0 counts as sound on and gets muted, and only a volume of 0
                // leads to unmute.
                owner.applyMute(true);
                showMuted();
            } else {
                owner.applyMute(false);
                showUnmuted();
            }
        } else if (v == screenButton && owner.player != null) {
            // full screen moves the player's picture, so it needs a player
            if (fullScreen) {
                owner.exitFullScreen();
            } else {
                owner.enterFullScreen();
            }
        }
    }

    public void setVideoSize(int width, int height) {
        // These are FrameLayout params because the picture's parent is VideoView's FrameLayout,
        // and centering means a picture smaller than the view gets black bars.
        picture.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void showNormalScreen() {
        fullScreen = false;
        screenButton.setText("全屏");
    }

    public void showFullScreen() {
        fullScreen = true;
        screenButton.setText("退出");
    }

    public void showMuted() {
        muteButton.setText("静音");
    }

    public void showUnmuted() {
        muteButton.setText("有声");
    }

    public void reset() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTime.setText("00:00");
        // reset also clears the buffer bar, while total time and duration stay as they were.
        showPaused();
    }

    public void setTotalTime(String time) {
        totalTime.setText(time);
    }

    public void setDuration(int duration) {
        // This must use the same unit as setProgress, which the player supplies in ms.
        seekBar.setMax(duration);
    }

    public void showPrepared() {
        // ready to play from the start
        seekBar.setProgress(0);
        showPaused();
    }

    public void showPaused() {
        playing = false;
        playButton.setText("播放");
    }

    public void showPlaying() {
        playing = true;
        playButton.setText("暂停");
    }

    public void showStopped() {
        // Unlike reset(), this leaves the buffered part shown.
        seekBar.setProgress(0);
        currentTime.setText("00:00");
        showPaused();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setBufferProgress(int percent) {
        // With a max of 60000 ms and 25 percent, this gives 60000 * 25 / 100 = 15000; multiplying
        // first keeps integer division from dropping the result to 0.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    public void setCurrentTime(String time) {
        currentTime.setText(time);
    }
}
