/*
 * The Uri variant copies the picked content into a file, then hands it to the path variant. The
 * path variant reads the EXIF orientation and, when it is rotated, decodes, turns and rewrites the
 * file as JPEG at quality 90. Every variant returns the given path whether or not anything changed
 * or failed, so the result does not tell whether the photo was turned.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.branoro.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a photo upright: a picked or taken JPEG whose EXIF says it is rotated is turned and written back.
 */
public class PhotoBitmapUtils {

    private static final String TAG = "PhotoBitmapUtils";

    /** Copies the picked image to path, puts it upright there and returns path. */
    public static String amendRotatePhoto(Uri uri, String path, Context context) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read() returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            L.e(TAG, e);
            // On a failed copy the path comes back without any rotation step, and the file may
            // hold only part of the image.
            return path;
        }
        return amendRotatePhoto(path);
    }

    public static String amendRotatePhoto(String path, Context context) {
        return amendRotatePhoto(path);
    }

    /** Puts the image at path upright in place and returns path. */
    public static String amendRotatePhoto(String path) {
        int degree = readPictureDegree(path);
        // Normal, missing, mirrored and unreadable orientations all give 0, so such files are left
        // untouched.
        if (degree == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A turn of 90 or 270 swaps width and height; filtering smooths the resampled pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(path)) {
            // Bitmap.compress writes no EXIF data, so the rewritten upright file carries no
            // orientation tag that could make it be turned again.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return path;
    }

    private static int readPictureDegree(String path) {
        try {
            // A missing tag defaults to normal, which the default branch maps to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
