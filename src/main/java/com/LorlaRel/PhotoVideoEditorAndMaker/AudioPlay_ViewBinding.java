/*
 * Links AudioPlay's adContainerView field to the view of that id inside source; ButterKnife throws
 * if the view is missing or is not a RelativeLayout. unbind clears the field, and a second call
 * throws IllegalStateException.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AudioPlay_ViewBinding implements Unbinder {
  private AudioPlay target;

  public AudioPlay_ViewBinding(AudioPlay target, View source) {
    this.target = target;

    target.adContainerView = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'adContainerView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AudioPlay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adContainerView = null;
  }
}
