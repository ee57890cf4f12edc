package com.ak.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ak.android.engine.navvideo.NativeVideoAd;
import com.ak.android.video.VideoPlayerLayout;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video ad: played muted in the host's layout, its sound toggled, paused, resumed, full screen and back. */
final class VideoExample {
    static void run(HostExample host) throws Exception {
        Object[] answer = host.load(51011, "video_1");
        NativeVideoAd ad = (NativeVideoAd) ((ArrayList) answer[1]).get(0);
        String url = ad.getContent().getString("video");
        System.out.println("video ad: " + url);
        // the device knows the video: 30 s long, prepared at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));

        final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        VideoPlayerLayout player = (VideoPlayerLayout) host.bridge.invoke(51013, activity, ad, true);
        root.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        idle(0);
        System.out.println("layout: " + player.getWidth() + "x" + player.getHeight());

        player.play();
        idle(0);
        System.out.println("playing:  " + controls(player) + ", volume " + shadowOf(players.get(0)).getLeftVolume());
        View mute = player.controller.getChildAt(4);
        mute.performClick();
        System.out.println("mute clicked: " + controls(player) + ", volume " + shadowOf(players.get(0)).getLeftVolume());
        idle(2000);
        System.out.println("at 2 s:   " + controls(player));
        player.pause();
        idle(0);
        System.out.println("paused:   " + controls(player));
        player.resume();
        idle(1000);
        System.out.println("resumed:  " + controls(player));

        View picture = player.getChildAt(0);
        player.enterFullScreen();
        idle(0);
        View window = (View) picture.getParent();
        System.out.println("full screen: window " + window.isAttachedToWindow() + " " + window.getLayoutParams().width + "x"
                + window.getLayoutParams().height + ", orientation " + activity.getRequestedOrientation()
                + ", " + controls(player));
        mute.performClick();
        System.out.println("mute clicked in full screen: volume " + shadowOf(players.get(0)).getLeftVolume());
        player.exitFullScreen();
        idle(0);
        System.out.println("back: in layout " + (picture.getParent() == player) + ", window " + window.isAttachedToWindow()
                + ", orientation " + activity.getRequestedOrientation() + ", picture "
                + picture.getLayoutParams().width + "x" + picture.getLayoutParams().height
                + ", " + controls(player));

        idle(30000);
        System.out.println("at the end: " + controls(player));
        player.release();
        HostExample.waitFor(() -> host.service.reports().contains("click 85 key=" + ad.getAdClickInfo().getKey()), 5000);
        ArrayList<String> codes = new ArrayList<String>();
        for (String line : host.service.reports()) {
            if (line.startsWith("click")) {
                codes.add(line.split(" ")[1]);
            }
        }
        System.out.println("the ad reported: " + codes);
    }

    /** The controller's texts (play button, current time, total time, mute, full screen) and progress. */
    static String controls(VideoPlayerLayout player) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < player.controller.getChildCount(); i++) {
            View v = player.controller.getChildAt(i);
            s.append(v instanceof TextView ? ((TextView) v).getText() + " " : "progress " + ((SeekBar) v).getProgress() + " ");
        }
        return s.toString().trim() + "]";
    }

    /** Lets ms of device time pass, running the main thread's work. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
