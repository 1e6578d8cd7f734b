/*
 * Connects one app-list row holder to its views. It looks up the image, the cover layout and the
 * title inside the row, stores them in the holder's fields, and routes cover clicks to the
 * holder's onClick through a debouncing listener. unbind reverses this and may run only once per
 * binding.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.LorlaRel.PhotoVideoEditorAndMaker.R;

public class AppListAdapter$IMAGE_ITEMS_ViewBinding implements Unbinder {
  private AppListAdapter.IMAGE_ITEMS target;

  private View frameCoverView;

  public AppListAdapter$IMAGE_ITEMS_ViewBinding(final AppListAdapter.IMAGE_ITEMS target,
      View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_water_fame_item, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_frame_cover, "field 'ivFameCover' and method 'onClick'");
    target.ivFameCover = Utils.castView(view, R.id.iv_frame_cover, "field 'ivFameCover'", LinearLayout.class);
    // Kept so unbind can detach the click listener after the holder's field has been cleared.
    frameCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    AppListAdapter.IMAGE_ITEMS target = this.target;
    // A second unbind call lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.ivFameCover = null;
    target.text = null;

    frameCoverView.setOnClickListener(null);
    frameCoverView = null;
  }
}
