/*
 * Binds SelectActivity's ad container field to the required RelativeLayout with that id inside the
 * source view, and unbind sets the field back to null. A second unbind throws
 * IllegalStateException because the first call cleared the target.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectActivity_ViewBinding implements Unbinder {
  private SelectActivity target;

  public SelectActivity_ViewBinding(SelectActivity target, View source) {
    this.target = target;

    target.adContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainerView = null;
  }
}
