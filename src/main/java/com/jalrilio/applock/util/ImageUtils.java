/*
 * Blurs a bitmap with a running-sum box blur. BoxBlurFilter copies the pixels into an int array
 * and, on each pass, calls blur twice. The first call blurs the rows and writes them transposed
 * into the second array. The second call blurs those rows, which are the original columns, and
 * transposes them back, so after every pass the data sits in in with the bitmap's layout.
 */
package com.jalrilio.applock.util;

import android.graphics.Bitmap;

/**
 * Bitmap filters.
 */
public class ImageUtils {

    /**
     * The window covers 2 * 10 + 1 = 21 pixels centred on the output pixel, which is the divisor
     * blur uses.
     */
    private static final int BLUR_RADIUS = 10;
    private static final int BLUR_PASSES = 2;

    /**
     * Returns a blurred copy of the bitmap: a box blur run horizontally and vertically, twice.
     */
    public static Bitmap BoxBlurFilter(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        for (int i = 0; i < BLUR_PASSES; i++) {
            blur(in, out, width, height);
            blur(out, in, height, width);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(in, 0, width, 0, 0, width, height);
        return blurred;
    }

    /** Blurs each row of in and writes it transposed into out, so two calls blur both ways. */
    private static void blur(int[] in, int[] out, int width, int height) {
        int widthMinus1 = width - 1;
        int divisor = 2 * BLUR_RADIUS + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Seeds the sums for x = 0 with edge indices clamped: in a 5-pixel row, pixel 0 counts
            // 11 times, pixels 1 to 3 once each and pixel 4 seven times, 21 in all.
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int rgb = in[row + clamp(i, widthMinus1)];
                ta += rgb >>> 24;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((ta / divisor) << 24) | ((tr / divisor) << 16)
                        | ((tg / divisor) << 8) | (tb / divisor);
                // Slides the window one step by adding the pixel entering at x + 11 and dropping
                // the one leaving at x - 10, both clamped like the seed.
                int rgbIn = in[row + clamp(x + BLUR_RADIUS + 1, widthMinus1)];
                int rgbOut = in[row + clamp(x - BLUR_RADIUS, widthMinus1)];
                ta += (rgbIn >>> 24) - (rgbOut >>> 24);
                tr += ((rgbIn >> 16) & 0xff) - ((rgbOut >> 16) & 0xff);
                tg += ((rgbIn >> 8) & 0xff) - ((rgbOut >> 8) & 0xff);
                tb += (rgbIn & 0xff) - (rgbOut & 0xff);
            }
        }
    }

    private static int clamp(int value, int max) {
        return value < 0 ? 0 : (value > max ? max : value);
    }
}
