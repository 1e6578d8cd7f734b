/*
 * Connects the single ButterKnife-bound view of Extractmusic: the constructor looks up
 * adContainerView in the source view and assigns it, and unbind clears that field and the target,
 * throwing if called a second time.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Extractmusic_ViewBinding implements Unbinder {
    private Extractmusic target;

    public Extractmusic_ViewBinding(Extractmusic target, View source) {
        this.target = target;

        target.adContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        Extractmusic target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adContainerView = null;
    }
}
