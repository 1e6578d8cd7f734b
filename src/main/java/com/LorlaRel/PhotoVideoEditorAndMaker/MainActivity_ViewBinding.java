/*
 * Sets MainActivity's adContainerView from the given view when constructed, and clears it again on
 * unbind.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.adContainerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because target is nulled after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adContainerView = null;
    }
}
