package com.home.tvod.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred copy of a picture for full-screen backgrounds. The picture is first shrunk
 * (which also softens it), then blurred with three box-blur passes, which together come close to
 * a Gaussian blur. The result is smaller than the input; an ImageView scales it back up.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final int MAX_RADIUS = 25;
    private static final int PASSES = 3;

    /**
     * radius is in pixels of the shrunk picture, from 1 to 25 (values outside are clamped).
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        Bitmap output = scaled.copy(Bitmap.Config.ARGB_8888, true);

        int boxRadius = Math.max(1, Math.min(MAX_RADIUS, Math.round(radius)));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, boxRadius, true);
            boxBlur(buffer, pixels, width, height, boxRadius, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with the boxRadius pixels on either side along one axis (rows when
     * horizontal, columns otherwise); pixels past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int boxRadius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * boxRadius + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -boxRadius; k <= boxRadius; k++) {
                int pixel = in[index(line, clamp(k, length), width, horizontal)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[index(line, clamp(pos - boxRadius, length), width, horizontal)];
                int entering = in[index(line, clamp(pos + boxRadius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }
}
