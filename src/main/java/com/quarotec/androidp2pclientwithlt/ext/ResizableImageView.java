/*
 * Sizes the image view's height from the drawable's aspect ratio when the width is constrained and
 * the height is not fixed; every other case uses normal ImageView measuring.
 */
package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// 高度不固定时, 按图片宽高比由宽度算出高度
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Falls back when there is no drawable or it has no intrinsic size, which also prevents
        // dividing by zero. It also falls back when the parent fixes the height, or when the width
        // is unspecified and gives nothing to scale from.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 with a 400x300 image gives 1080 * 300 / 400 = 810. Integer division
        // rounds down, and under AT_MOST the result is then capped at the allowed height.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
