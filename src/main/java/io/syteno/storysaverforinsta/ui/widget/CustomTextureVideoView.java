/*
 * Drives one MediaPlayer that renders into this view's SurfaceTexture. openVideo is the only place
 * a player is created or reset and prepared. It goes ahead only once both the URI from setVideoURI
 * and the Surface from onSurfaceTextureAvailable exist, so the two can arrive in either order. The
 * prepared flag is cleared by openVideo and stopPlayback; nothing in this class sets it to true,
 * which happens only through setIsPrepared. Destroying the surface releases both the player and
 * the Surface.
 */
package io.syteno.storysaverforinsta.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import io.syteno.storysaverforinsta.util.Log;

import java.io.IOException;

/**
 * Plays a video on a TextureView, so it can scroll with the pager. The player is opened once both
 * a URI and a surface are there; start, pause and seekTo act only once it is prepared.
 */
public class CustomTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * This flag guards start, pause and seekTo, so they are ignored on a missing or unprepared
     * player.
     */
    private boolean mIsPrepared;
    /**
     * The listeners are kept so that a player created later by openVideo still gets them.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public CustomTextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CustomTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public CustomTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Without a surface yet, this only records the URI.
        openVideo();
    }

    public Uri getVideoUri() {
        return mUri;
    }

    public void setIsPrepared(boolean isPrepared) {
        mIsPrepared = isPrepared;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void start() {
        if (mIsPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        // Pausing is skipped when the video is not playing.
        if (mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mIsPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Releases the player; the next setVideoURI or new surface opens a fresh one.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mIsPrepared = false;
    }

    /**
     * Waits for the surface when it is not there yet; onSurfaceTextureAvailable calls again.
     */
    private void openVideo() {
        if (mUri == null || mSurface == null) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // An existing player is reset and reused for the new URI instead of being replaced.
            mMediaPlayer.reset();
        }
        // A reused player is no longer prepared for the new source until the caller sets the flag
        // again.
        mIsPrepared = false;
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            // prepareAsync returns at once; the prepared listener fires later on success.
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A bad source is only logged; the flag stays false, so start, pause and seekTo do
            // nothing.
            Log.d("openVideo " + e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new surface reopens the stored URI, which also restores the video after the view was
        // detached and its surface destroyed.
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stopPlayback();
        // The player is released first so it no longer renders into the Surface being released.
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; nothing renders
        // into it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
