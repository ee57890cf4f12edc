/*
 * Robolectric tests of VideoPlayerLayout, made through bridge code 51013 from a NativeVideoAd that
 * setUp loads from the local ad service with the multi-space video loader. ShadowMediaPlayer is
 * told the ad's video lasts 30 s, and every MediaPlayer created is kept in players, so device()
 * inspects the first one the layout made. Each test builds the layout 1000 px wide with player()
 * and drives it through its methods or controller views. idle(ms) moves the main looper's clock to
 * let playback progress.
 */
package com.ak.android.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ak.android.base.util.TimeFormatter;
import com.ak.android.SdkTestBase;
import com.ak.android.bridge.DynamicObject;
import com.ak.android.engine.bean.AdClickInfo;
import com.ak.android.engine.core.AdLoader;
import com.ak.android.engine.navvideo.NativeVideoAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class VideoPlayerLayoutTest extends SdkTestBase {
    private final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private NativeVideoAd ad;

    @Before
    public void setUp() throws Exception {
        final ArrayList<Object> ads = new ArrayList<Object>();
        DynamicObject listener = new DynamicObject() {
            public Object invoke(int code, Object... params) {
                ads.addAll((ArrayList) params[0]);
                return null;
            }

            public String getTag() {
                return "host";
            }
        };
        // The listener keeps the ad list it receives as params[0], and waitFor polls until that
        // list is filled.
        ArrayList spaces = new ArrayList();
        spaces.add(new Object[]{"video_1"});
        ((AdLoader) bridge.invoke(51011, app, listener, spaces)).loadAds();
        waitFor(() -> !ads.isEmpty());
        ad = (NativeVideoAd) ads.get(0);
        // MediaInfo(30000, 0) gives a 30000 ms duration and no preparation delay, which is why the
        // duration label reads 00:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.getContent().getString("video")),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Runs for each MediaPlayer the shadow creates, so players fills in creation order.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
    }

    /** The host adds the player 1000 wide to its layout. */
    private VideoPlayerLayout player(boolean muted) {
        FrameLayout root = new FrameLayout(activity);
        // Each call sets a new root as the activity's content, which detaches layouts from earlier
        // calls.
        activity.setContentView(root);
        VideoPlayerLayout layout = (VideoPlayerLayout) bridge.invoke(51013, activity, ad, muted);
        root.addView(layout, new FrameLayout.LayoutParams(1000, FrameLayout.LayoutParams.WRAP_CONTENT));
        // idle(0) runs the looper tasks already due without advancing its clock.
        idle(0);
        return layout;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(VideoPlayerLayout layout, int child) {
        // Controller children are read by position: 0 play/pause label, 1 current time, 2 seek
        // bar, 3 duration, 4 sound label, 5 full-screen label.
        return ((TextView) layout.controller.getChildAt(child)).getText().toString();
    }

    private ShadowMediaPlayer device() {
        return shadowOf(players.get(0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms (about 10 s), running the main looper each round; it then
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsAtSixteenNinthsWithItsControls() {
        VideoPlayerLayout layout = player(false);
        // 1000 / 1.7777778 = 562.49, truncated
        assertEquals(1000, layout.getWidth());
        assertEquals(562, layout.getHeight());
        layout.play();
        // Two seconds on the looper clock move the seek bar's progress past 1000 ms.
        idle(2000);
        assertEquals(State.STARTED, device().getState());
        assertEquals("暂停", text(layout, 0));
        // the current time follows the progress
        int progress = ((SeekBar) layout.controller.getChildAt(2)).getProgress();
        assertTrue(progress > 1000);
        assertEquals(TimeFormatter.format(progress), text(layout, 1));
        // buffering moves the buffer bar, not the current time
        layout.player.onBufferingUpdate(players.get(0), 50);
        assertEquals(TimeFormatter.format(progress), text(layout, 1));
        assertEquals("00:30", text(layout, 3));
        layout.pause();
        assertEquals(State.PAUSED, device().getState());
        assertEquals("播放", text(layout, 0));
        layout.resume();
        assertEquals(State.STARTED, device().getState());
        // release ends the player and leaves the shadow in END.
        layout.release();
        assertEquals(State.END, device().getState());
    }

    @Test
    public void tellsTheAdOfPlaybackWithItsClickInfo() throws Exception {
        VideoPlayerLayout layout = player(true);
        layout.play();
        idle(1000);
        layout.pause();
        // The seek goes to the MediaPlayer itself rather than through the layout, while playback
        // is paused.
        players.get(0).seekTo(500);
        idle(0);
        layout.resume();
        layout.enterFullScreen();
        // 30 s on the clock runs past the end of the 30 s media while the player is in full
        // screen.
        idle(30000);
        // the end leaves full screen and shows the stopped state
        assertSame(layout, layout.videoView.getParent());
        assertEquals("全屏", text(layout, 5));
        assertEquals("播放", text(layout, 0));
        assertEquals(0, ((SeekBar) layout.controller.getChildAt(2)).getProgress());
        assertEquals("00:00", text(layout, 1));
        // Playback reports click codes 81 through 85 with the ad's key. Each line is polled for
        // with waitFor, up to about 10 s.
        for (int code = 81; code <= 85; code++) {
            String line = "click " + code + " key=" + ad.getAdClickInfo().getKey();
            waitFor(() -> stub.reports().contains(line));
        }
    }

    @Test
    public void mutedPlaysAtVolumeZeroUnmutedAtOneAndTheButtonTogglesTheSound() {
        VideoPlayerLayout layout = player(true);
        // Child 4 toggles the sound; its label shows 静音 while muted and 有声 with sound.
        View mute = layout.controller.getChildAt(4);
        layout.play();
        idle(0);
        // Muted play sets the left volume to 0, and a click on the sound toggle raises it to 1.
        assertEquals(0f, device().getLeftVolume(), 0f);
        assertEquals("静音", text(layout, 4));
        mute.performClick();
        assertEquals(1f, device().getLeftVolume(), 0f);
        assertEquals("有声", text(layout, 4));
        // full screen shows 静音 whatever the sound is; a click still toggles the sound
        layout.enterFullScreen();
        assertEquals("静音", text(layout, 4));
        mute.performClick();
        assertEquals(0f, device().getLeftVolume(), 0f);
        layout.pause();
        layout.setMuted(false);
        assertEquals(1f, device().getLeftVolume(), 0f);
        assertEquals(State.STARTED, device().getState());
    }

    @Test
    public void fullScreenMovesThePictureToALandscapeWindowAndBack() {
        VideoPlayerLayout layout = player(false);
        // Portrait is set first, so the test can check that exitFullScreen restores it.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layout.play();
        View picture = layout.videoView;
        layout.enterFullScreen();
        idle(0);
        // Full screen moves videoView into a separate view attached to the window, sized to the
        // display's real size, and requests sensor landscape.
        View window = (View) picture.getParent();
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertTrue(window.isAttachedToWindow());
        assertEquals(real.x, window.getLayoutParams().width);
        assertEquals(real.y, window.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("静音", text(layout, 4));

        // Leaving full screen puts videoView back in the layout at 1000 x 562, restores portrait,
        // and shows 有声 again because this player is not muted.
        layout.exitFullScreen();
        idle(0);
        assertFalse(window.isAttachedToWindow());
        assertSame(layout, picture.getParent());
        assertEquals(1000, picture.getLayoutParams().width);
        assertEquals(562, picture.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("有声", text(layout, 4));

        layout.enterFullScreen();
        idle(0);
        // Releasing the back key on the full-screen view also leaves full screen.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertFalse(window.isAttachedToWindow());
        assertSame(layout, picture.getParent());
    }

    @Test
    public void aVideoAdWithoutAnHttpAddressGetsNoPlayer() throws Exception {
        // One ad has no video URL and one has an ftp URL. For both the layout gets no player and
        // no MediaPlayer is created, and errors 90002 and 90003 are reported with their messages.
        JSONObject none = new JSONObject().put("extra", new JSONObject());
        JSONObject ftp = new JSONObject().put("extra", new JSONObject().put("video", "ftp://host/v.mp4"));
        for (JSONObject json : new JSONObject[]{none, ftp}) {
            NativeVideoAd bad = new NativeVideoAd(new AdClickInfo(json));
            assertNull(((VideoPlayerLayout) bridge.invoke(51013, activity, bad, false)).player);
        }
        assertTrue(players.isEmpty());
        waitFor(() -> stub.reports().contains("error 90002 msg=Video url is empty"));
        waitFor(() -> stub.reports().contains("error 90003 msg=Video url is error"));
    }
}
