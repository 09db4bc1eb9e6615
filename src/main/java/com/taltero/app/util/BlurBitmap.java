package com.taltero.app.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copy of a bitmap for backgrounds: shrunk to an eighth, then box-blurred twice in both
 * directions (close to a Gaussian). The result is small; the ImageView scales it up.
 */
public class BlurBitmap {
    /**
     * For example, 1080x1920 is shrunk to 135x240 before blurring.
     */
    private static final float SCALE = 0.125f;
    private static final int RADIUS = 4;

    public static Bitmap blur(Context context, Bitmap image) {
        // max(1, ...) keeps images under 8 px at least 1x1.
        int w = Math.max(1, Math.round(image.getWidth() * SCALE));
        int h = Math.max(1, Math.round(image.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
        // tmp holds the transposed image between the two calls of each pass.
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, tmp, w, h);
            // With w and h swapped, the second call blurs the columns and transposes back, so
            // pixels is upright after every pass.
            blurRows(tmp, pixels, h, w);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each row of src (w wide, h high) over 2 * RADIUS + 1 pixels, edges repeated, and
     * writes it transposed into dst, so a second call blurs the columns.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h) {
        // A 9-pixel window. The largest sum, 9 * 255, fits easily in an int.
        int div = 2 * RADIUS + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for x = 0. Indices below 0 clamp to the first pixel, so the left
            // edge counts RADIUS + 1 times.
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                // >>> keeps alpha unsigned in 0..255.
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Written at x * h + y, the transposed position.
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window: the pixel at x + RADIUS + 1 enters and the one at x - RADIUS
                // leaves, both clamped at the row ends.
                int in = src[row + Math.min(x + RADIUS + 1, w - 1)];
                int out = src[row + Math.max(x - RADIUS, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
