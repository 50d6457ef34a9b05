/*
 * Draws a recording indicator: a text centred in the view, with eight vertical bars on each side
 * whose heights pulse while recording. startRecord() stores the start time and invalidates. onDraw
 * derives every bar's height from the elapsed time and, while recording, schedules its own next
 * frame about every 60 ms. The loop ends once stopRecord() clears the flag and triggers one last
 * static draw.
 */
package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

// 录音时的声波动画: 中间文字, 两侧竖线随时间起伏
public class LineWaveVoiceView extends View {
    private static final int LINES_PER_SIDE = 8;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean recording = false;
    private long startTime;

    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#1E88E5"));
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void startRecord() {
        recording = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRecord() {
        recording = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Ascent is negative and descent positive, so subtracting half their sum shifts the
        // baseline down until the glyphs sit centred on cy instead of above it.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // Bars start three stroke widths past the text's half width on each side, so they never
        // overlap the label; with empty text they start near the centre.
        float textHalf = textPaint.measureText(text) / 2 + linePaint.getStrokeWidth() * 3;
        float gap = linePaint.getStrokeWidth() * 3;
        double phase = recording ? (SystemClock.uptimeMillis() - startTime) / 120.0 : 0;
        for (int i = 0; i < LINES_PER_SIDE; i++) {
            // While recording, each bar's amplitude runs from 0.25 to 1.0, and bar i is offset by
            // 0.8 rad so neighbouring bars differ. At phase 0, bar 0 is 0.25 and bar 2 is 0.25 +
            // 0.75 * |sin 1.6| ≈ 1.0. Idle bars stay at a flat 0.15.
            float amp = recording ? (float) (0.25 + 0.75 * Math.abs(Math.sin(phase + i * 0.8))) : 0.15f;
            // Even at full amplitude a bar spans only 80% of the view height.
            float half = amp * getHeight() / 2f * 0.8f;
            float dx = textHalf + i * gap;
            canvas.drawLine(cx - dx, cy - half, cx - dx, cy + half, linePaint);
            canvas.drawLine(cx + dx, cy - half, cx + dx, cy + half, linePaint);
        }
        // Redraws are scheduled only from onDraw while the flag is set, so no frames are posted
        // after stopRecord().
        if (recording) {
            postInvalidateDelayed(60);
        }
    }
}
