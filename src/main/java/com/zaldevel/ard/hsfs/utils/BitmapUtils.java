/*
 * Encodes a Bitmap to bytes, trading quality for size until the result fits 32000 bytes or the
 * lowest quality step is reached.
 */
package com.zaldevel.ard.hsfs.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class BitmapUtils {

    public static String defaultText = "";

    /**
     * 压缩图片
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        int maxSize = 32000;
        // PNG comes first; if that is over 32000 bytes, JPEG is tried at quality 100, 90, … 20,
        // and the loop stops once options hits 10, so quality 10 itself is never tried.
        while (baos.toByteArray().length > maxSize && options != 10) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        return baos.toByteArray();
    }

}
