/*
 * Looks up the file-system path behind a content URI by reading the MediaStore DATA column of its
 * first row. It returns an empty string when there is no cursor, no row or no such column.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {
    public static String getRealImageFilePath(Context context, Uri uri) {
        String filePath = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && !(cursor.isClosed()) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(projection[0]);
                if (index > -1) {
                    filePath = cursor.getString(index);
                }
                if (!(cursor.isClosed())) {
                    cursor.close();
                }
            }
        }
        return filePath;

    }
}
