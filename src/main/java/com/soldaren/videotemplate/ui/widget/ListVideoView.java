/*
 * Plays one video URL into a TextureView through a MediaPlayer, tracking a four-value state plus a
 * prepared flag for the asynchronous preparation. prepareAsync creates the player and leaves it
 * preparing. If start or pause is called before preparation finishes, it only records the wanted
 * state, and the prepared callback reads that state to decide whether to begin playback. The
 * texture callbacks attach and detach a Surface on the main thread, release drops the player back
 * to idle, and playback loops by default.
 */
package com.soldaren.videotemplate.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * desc    : 基于TextureView、使用MediaPlayer播放视频的播放框
 */
public class ListVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ListVideoView";

    /**
     * IDLE means there is no player. prepareAsync sets PREPARING together with a new player, and
     * release clears both together, so every other state comes with a non-null mediaPlayer.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnPrepareListener {
        void onPrepare(ListVideoView videoView);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListVideoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Each constructor ends here: the view starts idle with looping on and registers itself as its
     * own texture listener, so the surface callbacks below fire.
     */
    public void init(Context context) {
        this.context = context;
        state = STATE_IDLE;
        looping = true;
        mediaPlayer = null;
        setSurfaceTextureListener(this);
    }

    private int state;
    private Context context;
    private boolean looping;
    private MediaPlayer mediaPlayer;
    private Surface surface;   // 当前SurfaceTexture的Surface, 每个SurfaceTexture只建一个
    private boolean prepared;  // 异步准备是否已完成
    private OnCompletionListener completionListener;
    private OnPrepareListener prepareListener;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // When called off the main thread, the callback re-posts itself, so the body runs on the
        // main thread where the player methods are also called.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(() -> onSurfaceTextureAvailable(surface, width, height));
            return;
        }

        // Until a player exists there is nothing to attach; prepareAsync hands this surface to the
        // player it creates.
        this.surface = new Surface(surface);
        // Any state other than IDLE has a player, so a surface that arrives during preparation or
        // playback is attached at once.
        if (state != STATE_IDLE) {
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(() -> onSurfaceTextureDestroyed(surface));
            // Returning true tells TextureView to release the SurfaceTexture itself; this view
            // releases only the Surface it wrapped around it.
            return true;
        }

        // The player is detached before the Surface is released, so it stops rendering into it
        // first.
        if (state != STATE_IDLE) {
            mediaPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The player already draws into this texture's Surface (set when it became available or
        // at prepareAsync), so a new frame needs nothing more.
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // While still PREPARING, with start not yet called, a pause changes nothing, because the
        // prepared callback only starts playback from STARTED.
        if (state == STATE_PAUSED || state == STATE_PREPARING) {
            return;
        }

        if (state == STATE_IDLE) {
            Log.e(TAG, "start: status error! Current state is " + state);
            return;
        }

        // Not prepared yet: onPrepared then does not start it.
        if (!prepared) {
            state = STATE_PAUSED;
            return;
        }

        // Only a player that is actually playing gets paused. After playback has ended with
        // looping off, the player is not playing and the state stays STARTED.
        if (mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.pause();
                state = STATE_PAUSED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only acts from IDLE: STARTED pauses instead, and PREPARING or PAUSED are ignored. The media
     * is prepared asynchronously; when it is ready the prepare listener fires, and playback begins
     * if start() was called meanwhile. The state stays PREPARING until start().
     */
    public void prepareAsync(String url) {
        if (state == STATE_PREPARING) {
            return;
        }

        if (state == STATE_STARTED) {
            pause();
            return;
        }

        if (state == STATE_PAUSED) {
            return;
        }

        if (url == null) {
            Log.e(TAG, "prepareAsync: url can not be null!");
            return;
        }

        if (state != STATE_IDLE) {
            release();
        }

        state = STATE_PREPARING;
        // Reset here because release leaves prepared untouched. With a stale true, start would
        // call the new player directly instead of waiting for onPrepared.
        prepared = false;
        mediaPlayer = new MediaPlayer();
        // If the texture is already available its Surface is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }

        // 播放完成时若开启循环则重新开始播放
        mediaPlayer.setOnCompletionListener((mp) -> {
            if (looping) {
                mp.start();
            }
            // The completion listener is told after every pass, whether or not looping restarted
            // playback.
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });

        mediaPlayer.setOnPreparedListener((mp) -> {
            // prepared is set before the listener runs, so a start() called from inside onPrepare
            // plays at once rather than deferring.
            prepared = true;
            if (prepareListener != null) {
                prepareListener.onPrepare(this);
            }
            if (state == STATE_STARTED) {
                mp.start();
            }
        });
        // An error, such as a failed preparation, releases the player back to IDLE like an
        // IOException below, and no listener is told.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            release();
            return true;
        });

        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * 释放MediaPlayer资源
     */
    public void release() {
        // Idle means there is no player to release. The state returns to IDLE only when
        // MediaPlayer.release succeeds; the error callback and the IOException path both end here.
        if (state == STATE_IDLE) {
            return;
        }
        try {
            mediaPlayer.release();
            mediaPlayer = null;
            state = STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        prepareListener = listener;
    }

    /**
     * 开始播放
     */
    public void start() {
        // Reached from PREPARING or PAUSED. Before preparation completes only the target state is
        // recorded; after it, the player starts directly, which also resumes from a pause.
        if (state == STATE_STARTED) {
            return;
        }
        if (state == STATE_IDLE) {
            Log.e(TAG, "start: status error! Current state is " + state);
            return;
        }
        if (!prepared) {
            // onPrepared starts it
            state = STATE_STARTED;
            return;
        }
        try {
            mediaPlayer.start();
            state = STATE_STARTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
