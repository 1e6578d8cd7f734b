/*
 * Links MusicDisplay's adContainerView field to the R.id.adContainerView view when
 * ButterKnife.bind runs. unbind sets both the field and the stored target to null.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicDisplay_ViewBinding implements Unbinder {
    private MusicDisplay target;

    public MusicDisplay_ViewBinding(MusicDisplay target, View source) {
        this.target = target;
        target.adContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MusicDisplay target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.adContainerView = null;
    }
}
