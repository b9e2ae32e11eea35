package com.zennono.hula.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers. Sizes are {width, height} in pixels.
 */
public class BitmapUtils {

    private static final int DEFAULT_QUALITY = 90;

    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Largest power of two that keeps the picture at least width x height.
     */
    private static int getSampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0 && srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes the file at a sample size that keeps it at least width x height.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        int[] size = getBitmapSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize(size[0], size[1], width, height);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmap(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeResource(Resources resources, int resId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Scales the bitmap down, keeping its shape, to fit into width x height; a smaller one is
     * returned as it is.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Writes the picture at from, scaled to fit into width x height, as a JPEG at to and returns
     * its new size ({0, 0} when from can not be read or to can not be written).
     */
    public static int[] compressBitmap(String from, String to, int width, int height, int quality) {
        Bitmap bitmap = getBitmap(from, width, height);
        if (bitmap == null) {
            return new int[]{0, 0};
        }
        Bitmap scaled = getScaledBitmap(bitmap, width, height);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        int[] size = new int[]{scaled.getWidth(), scaled.getHeight()};
        boolean saved = writeJPG(to, scaled, quality);
        scaled.recycle();
        return saved ? size : new int[]{0, 0};
    }

    /**
     * Saves at quality 90 and recycles the bitmap.
     */
    public static void saveImageJPG(String path, Bitmap bitmap) {
        saveImageJPG(path, bitmap, DEFAULT_QUALITY, true);
    }

    public static void saveImageJPG(String path, Bitmap bitmap, int quality) {
        saveImageJPG(path, bitmap, quality, true);
    }

    /**
     * recycle false keeps the bitmap usable, for one still on screen.
     */
    public static void saveImageJPG(String path, Bitmap bitmap, boolean recycle) {
        saveImageJPG(path, bitmap, DEFAULT_QUALITY, recycle);
    }

    private static void saveImageJPG(String path, Bitmap bitmap, int quality, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        writeJPG(path, bitmap, quality);
        if (recycle) {
            bitmap.recycle();
        }
    }

    private static boolean writeJPG(String path, Bitmap bitmap, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
