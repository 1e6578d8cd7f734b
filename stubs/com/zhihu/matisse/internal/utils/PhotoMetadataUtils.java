// Stand-in for the Matisse media picker (com.zhihu.matisse.internal.utils.PhotoMetadataUtils).
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    /**
     * The file path of a content URI, read from its _data column; null when the row or the column
     * has none. Any other URI gives its own path.
     */
    public static String getPath(ContentResolver resolver, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
