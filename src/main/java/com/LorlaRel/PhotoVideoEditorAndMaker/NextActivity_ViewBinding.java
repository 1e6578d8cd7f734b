/*
 * Links NextActivity's adContainerView field to the R.id.adContainerView view when
 * ButterKnife.bind runs. unbind sets both the field and the stored target to null.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NextActivity_ViewBinding implements Unbinder {
    private NextActivity target;

    public NextActivity_ViewBinding(NextActivity target, View view) {
        this.target = target;
        target.adContainerView = Utils.findRequiredViewAsType(view, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        NextActivity target = this.target;
        // Repeating unbind throws IllegalStateException, because the target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.adContainerView = null;
    }
}
