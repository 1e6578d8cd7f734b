/*
 * Binds a Trimonly's adContainerView field to the required view with that id; unbind clears the
 * field once and throws if called again.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Trimonly_ViewBinding implements Unbinder {
  private Trimonly target;

  public Trimonly_ViewBinding(Trimonly target, View source) {
    this.target = target;

    target.adContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Trimonly target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainerView = null;
  }
}
