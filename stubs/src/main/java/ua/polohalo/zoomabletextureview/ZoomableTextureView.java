// Stand-in for ua.polohalo.zoomabletextureview.ZoomableTextureView (the vendor's extended copy): a TextureView that
// draws the decoded I420 frame the LAN decoder (SJPlayController) holds for a timestamp.
package ua.polohalo.zoomabletextureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;

import com.sjplaycontroller.SJPlayController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws the I420 frame that SJPlayController holds for a timestamp, converted to RGB and either
 * stretched over the view or letterboxed. Unlike the public ZoomableTextureView library, which
 * zooms and pans on pinch and drag gestures, this stub handles no touch input, so the frame is
 * never zoomed.
 */
public class ZoomableTextureView extends TextureView {
    private int viewMode;

    public ZoomableTextureView(Context context) {
        super(context);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 0: the frame fills the view; 1: the frame keeps its aspect ratio, centred. */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * Draws the frame of the timestamp in tsBuf (first 8 bytes, native order), w x h I420 of bufSize bytes.
     * type is the frame kind the decoder reports; frames are drawn alike. Returns quietly when the frame is gone.
     */
    public void Render(byte[] tsBuf, int type, int w, int h, int bufSize) {
        long ts = ByteBuffer.wrap(tsBuf).order(ByteOrder.nativeOrder()).getLong();
        byte[] yuv = SJPlayController.getInstance().GetYuvFrame(ts);
        if (yuv == null || bufSize < w * h * 3 / 2 || !isAvailable()) return;
        int[] argb = new int[w * h];
        int u0 = w * h, v0 = u0 + u0 / 4;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int c = (y / 2) * (w / 2) + x / 2;
                float Y = yuv[y * w + x] & 255, U = (yuv[u0 + c] & 255) - 128, V = (yuv[v0 + c] & 255) - 128;
                argb[y * w + x] = Color.rgb(clamp(Y + 1.402f * V), clamp(Y - 0.344f * U - 0.714f * V), clamp(Y + 1.772f * U));
            }
        Bitmap frame = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = lockCanvas();
        if (canvas == null) return;
        int vw = canvas.getWidth(), vh = canvas.getHeight();
        Rect dst = new Rect(0, 0, vw, vh);
        if (viewMode == 1) {
            float s = Math.min(vw / (float) w, vh / (float) h);
            int dw = (int) (w * s), dh = (int) (h * s);
            dst.set((vw - dw) / 2, (vh - dh) / 2, (vw + dw) / 2, (vh + dh) / 2);
        }
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, null, dst, null);
        unlockCanvasAndPost(canvas);
        frame.recycle();
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
