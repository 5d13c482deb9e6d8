package com.branoro.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving pictures (the profile photo) as files.
 */
public class ImageUtils {
    /**
     * Pictures are compressed until they are no larger than this.
     */
    private static final int MAX_COMPRESSED_BYTES = 100 * 1024;

    /**
     * Writes data to path, replacing any file already there; missing parent directories are made
     * first.
     */
    public static void saveImage(String path, byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no picture to save at " + path);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // If the directories cannot be made, opening the stream below throws instead.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * The bitmap as PNG, without loss; none for no bitmap (MeFragment keeps one only for the default photo).
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG, the quality lowered in steps of 10 until it fits MAX_COMPRESSED_BYTES.
     */
    public static byte[] compressImage2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes no lower than 10, so a bitmap still too large at 10 comes back above the
        // limit. That is at most ten encodings: 100, 90, down to 10.
        while (out.size() > MAX_COMPRESSED_BYTES && quality > 10) {
            // Drops the last attempt's bytes so only the new encoding is kept.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
