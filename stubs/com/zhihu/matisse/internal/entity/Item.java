// Stand-in for the Matisse media picker (com.zhihu.matisse.internal.entity.Item): one MediaStore
// row that the picker lists.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.net.Uri;

public class Item {

    public final long id;
    public final String mimeType;
    public final long size;
    private final Uri uri;

    /** collection is the MediaStore table the row came from, e.g. Images.Media.EXTERNAL_CONTENT_URI. */
    public Item(Uri collection, long id, String mimeType, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.uri = ContentUris.withAppendedId(collection, id);
    }

    public Uri getContentUri() {
        return uri;
    }
}
