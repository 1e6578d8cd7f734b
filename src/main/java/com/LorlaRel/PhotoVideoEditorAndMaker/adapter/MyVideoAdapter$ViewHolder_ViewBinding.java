/*
 * Connects a video row holder to its six views and wires the row's click targets. The container
 * gets a debounced click handler and a long-click handler, and the share and delete icons each get
 * a debounced click handler, all routed to the holder's onClick or onLongClick. Each clickable
 * view is also kept in a private field so unbind can remove its listeners after clearing the
 * holder's fields. unbind throws if it is called twice.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;

public class MyVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyVideoAdapter.ViewHolder target;

  private View contView;

  private View shareView;

  private View deleteView;

  public MyVideoAdapter$ViewHolder_ViewBinding(final MyVideoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.img, "field 'imageView'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cont, "field 'cont', method 'onClick', and method 'onLongClick'");
    target.cont = view;
    contView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This listener is not debounced, and the holder's result is returned as is, so true marks the
    // long press as consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShare, "field 'ivShare' and method 'onClick'");
    target.ivShare = view;
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onClick'");
    target.ivDelete = view;
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // viewAlpha only gets a reference and no listener, so unbind only sets it to null.
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
  }

  @Override
  public void unbind() {
    MyVideoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tvName = null;
    target.cont = null;
    target.ivShare = null;
    target.ivDelete = null;
    target.viewAlpha = null;

    // Both listeners on the container are removed, matching the two set in the constructor.
    contView.setOnClickListener(null);
    contView.setOnLongClickListener(null);
    contView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
