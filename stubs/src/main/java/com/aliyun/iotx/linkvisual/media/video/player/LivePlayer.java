// Stand-in for the LinkVisual live player com.aliyun.iotx.linkvisual.media.video.player.LivePlayer (a renderer; not
// rebuilt): prepare answers onPrepared, start reports STATE_READY (3) and fills the TextureView with one plain frame,
// stop/release end it. Listeners are called on the main thread.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;

public class LivePlayer {
    public static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;
    private static final int FRAME_COLOR = 0xFF20384F;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private OnPlayerStateChangedListener stateListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private String iotId;
    private int state = STATE_IDLE;

    public LivePlayer(Context context) {
    }

    public void setTextureView(TextureView view) {
        textureView = view;
    }

    public void clearTextureView() {
        textureView = null;
    }

    /** Not used here: the one plain frame fills the view, and there is no sound to buffer or set the volume of. */
    public void setVideoScalingMode(int mode) {
    }

    public void setBufferedFrameCount(int count) {
    }

    public void setVolume(float volume) {
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) {
        stateListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    /** The camera's live stream (stream type, encryption, I-frame and timeout options are not used here). */
    public void setIPCLiveDataSource(String iotId, int streamType, boolean encrypted, int encryptType,
                                     boolean forceIFrame, int timeoutMs) {
        this.iotId = iotId;
    }

    public void prepare() {
        main.post(() -> {
            if (iotId == null || iotId.isEmpty()) {
                if (errorListener != null) errorListener.onError(new PlayerException("no live data source"));
                return;
            }
            setState(STATE_BUFFERING);
            if (preparedListener != null) preparedListener.onPrepared();
        });
    }

    public void start() {
        main.post(() -> {
            if (state != STATE_BUFFERING) return;
            TextureView v = textureView;
            Canvas c = v != null && v.isAvailable() ? v.lockCanvas() : null;
            if (c != null) {
                c.drawColor(FRAME_COLOR);
                v.unlockCanvasAndPost(c);
            }
            setState(STATE_READY);
        });
    }

    public void stop() {
        main.post(() -> {
            if (state != STATE_IDLE) setState(STATE_ENDED);
            state = STATE_IDLE;
        });
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        stateListener = null;
        errorListener = null;
        preparedListener = null;
        textureView = null;
    }

    private void setState(int s) {
        state = s;
        if (stateListener != null) stateListener.onPlayerStateChange(s);
    }
}
