/*
 * Builds the video frame: a TextureView fills it, and a VideoController is pinned to its bottom
 * and stored in the owner's controller field. When the TextureView's SurfaceTexture becomes
 * available, a Surface is made from it and handed to the owner's player. When the texture is
 * destroyed, the player lets go of the surface first and then the Surface is released.
 */
package com.ak.android.video.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ak.android.video.VideoPlayerLayout;

/** The picture (a TextureView whose surface goes to the owner's player) with the controls over its bottom. */
public final class VideoView extends FrameLayout {
    /**
     * Set only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private Surface surface;

    public VideoView(Context context, final VideoPlayerLayout owner) {
        super(context);
        setBackgroundColor(Color.BLACK);

        TextureView picture = new TextureView(context);
        picture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                // If there is no player yet, the surface is only kept in the field here.
                if (owner.player != null) {
                    owner.player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                // the player draws into the same surface at any size
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (owner.player != null) {
                    // setSurface(null) pauses playback unless the layout has set screenSwitched
                    // for a window swap.
                    owner.player.setSurface(null);
                }
                surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                // a new frame is drawn by the TextureView itself
            }
        });
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The owner has a controller only once a VideoView has been built.
        owner.controller = new VideoController(context, owner, picture);
        // Added after the picture, so it draws above it.
        addView(owner.controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
