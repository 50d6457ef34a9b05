// Stand-in for com.github.yoojia.zxing.qrcode.Encoder (NextQRCode): draws a QR code bitmap with zxing core.
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Encoder {
    private final int background, code, padding, width, height;

    private Encoder(Builder b) {
        background = b.background;
        code = b.code;
        padding = b.padding;
        width = b.width;
        height = b.height;
    }

    /** The content as a QR code; null when it cannot be encoded. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, padding);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = m.getWidth(), h = m.getHeight();
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? code : background;
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private int background = 0xFFFFFFFF, code = 0xFF000000, padding = 1, width = 256, height = 256;

        public Builder setBackgroundColor(int color) {
            background = color;
            return this;
        }

        public Builder setCodeColor(int color) {
            code = color;
            return this;
        }

        /** Quiet zone around the code, in code modules. */
        public Builder setOutputBitmapPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
