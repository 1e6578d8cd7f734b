// Stand-in for the Matisse media picker (com.zhihu.matisse.internal.entity.SelectionSpec): the
// settings of the current selection, set by SelectionCreator and read by MatisseActivity.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * mediaTypeExclusive, showSingleMediaType, capture, originalEnable, originalMaxSize and
 * autoHideToolbar belong to parts of the picker that this stand-in lacks (mixed-type albums, the
 * camera, the original-size toggle, the preview); they are only kept as set.
 */
public final class SelectionSpec {

    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public int themeId;
    public final List<Filter> filters = new ArrayList<>();
    public boolean countable;
    public boolean showSingleMediaType;
    public boolean capture;
    public int maxSelectable;
    public int gridExpectedSize;
    public int orientation;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean originalEnable;
    public int originalMaxSize;
    public boolean autoHideToolbar;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    /** Drops the settings of the previous selection. */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }
}
