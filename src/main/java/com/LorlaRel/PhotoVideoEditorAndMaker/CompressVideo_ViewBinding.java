/*
 * Butter Knife binding for CompressVideo: the constructor fills adContainerView from the given
 * view and fails if the view is missing, while unbind clears that field again.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

public class CompressVideo_ViewBinding implements Unbinder {

    private CompressVideo target;

    public CompressVideo_ViewBinding(CompressVideo target, View view) {
        this.target = target;
        target.adContainerView = butterknife.internal.Utils.findRequiredViewAsType(view ,R.id.adContainerView ,"field 'adContainerView'",RelativeLayout.class);
    }

    @Override public void unbind() {
        CompressVideo target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target makes a second unbind call throw instead of running twice.
        this.target = null;

        target.adContainerView = null;
    }
}
