package com.dornenex.hetai_bleapi.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final int DEFAULT_MAX_KB = 100;

    /**
     * Shrinks a picture (an avatar) until it is at most 100 KB encoded.
     */
    public static Bitmap compress(Bitmap bitmap) {
        return compress(bitmap, DEFAULT_MAX_KB);
    }

    /**
     * Scales the picture down, keeping its aspect ratio, until neither its JPEG (quality 100) nor
     * its PNG encoding is larger than maxKb kilobytes. A picture that already fits comes back as
     * it is.
     */
    public static Bitmap compress(Bitmap bitmap, int maxKb) {
        long maxBytes = maxKb * 1024L;
        Bitmap result = bitmap;
        long size = encodedSize(result);
        while (size > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            float factor = Math.min(0.9f, (float) Math.sqrt((double) maxBytes / size));
            int width = Math.max(1, Math.round(result.getWidth() * factor));
            int height = Math.max(1, Math.round(result.getHeight() * factor));
            result = Bitmap.createScaledBitmap(result, width, height, true);
            size = encodedSize(result);
        }
        return result;
    }

    /**
     * @return the picture scaled to the given width, with the height keeping its aspect ratio
     */
    public static Bitmap scale(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static long encodedSize(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Math.max(jpeg.size(), png.size());
    }
}
