package com.pelbenor.sdk.plugin.vsgogoappplugin.extension;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片模糊工具
 */

public class LZFastBlurUtil {

    private static final int BLUR_RADIUS = 8;

    /**
     * Loads the image at url, shrinks it by scaleRatio and blurs it. Throws IOException when the
     * url cannot be read or holds no image.
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) throws IOException {
        Bitmap origin;
        InputStream is = new URL(url).openStream();
        try {
            origin = BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
        if (origin == null) {
            throw new IOException("not an image: " + url);
        }
        int width = Math.max(1, origin.getWidth() / scaleRatio);
        int height = Math.max(1, origin.getHeight() / scaleRatio);
        Bitmap scaled = Bitmap.createScaledBitmap(origin, width, height, true);
        return doBlur(scaled, BLUR_RADIUS);
    }

    /**
     * Box blur, rows then columns, on a mutable copy; each pixel becomes the mean of the pixels
     * within radius of it along the pass.
     */
    private static Bitmap doBlur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, 1, w, radius);
        blurPass(temp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length len: the pixel at line * lineStep + i * step.
     */
    private static void blurPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int p = in[base + j * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
