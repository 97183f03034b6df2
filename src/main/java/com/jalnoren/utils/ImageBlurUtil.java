/*
 * Blurring the shrunken copy keeps the 5-by-5 averaging cheap, and the filtered scale back up
 * softens it further.
 */
package com.jalnoren.utils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a size and blurs it: a box blur on a copy an eighth of that size, scaled up.
 */
public class ImageBlurUtil {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    public static Bitmap blurBitmap(Bitmap source, int width, int height) {
        // Clamping to 1 keeps createScaledBitmap from receiving zero or negative sizes.
        width = Math.max(1, width);
        height = Math.max(1, height);
        // E.g. 100x60 gives a 12x7 copy; any side under 8 collapses to 1.
        int w = Math.max(1, width / SCALE);
        int h = Math.max(1, height / SCALE);
        // copy yields a mutable ARGB_8888 bitmap, which setPixels needs to write the result back.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        int[] blurred = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so n is 25 inside and smaller near them,
                // e.g. 9 at a corner once both sides are at least 3; dividing by n keeps edge
                // averages true.
                for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++) {
                    for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
                        int c = pixels[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255; each channel is summed on its
                        // own.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                blurred[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        small.setPixels(blurred, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
